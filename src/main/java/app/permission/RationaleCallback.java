package app.permission;

/**
 * Shows the reason for a request; the request goes on only when the response is told to.
 */
public interface RationaleCallback {

    void onRationale(RationaleResponse rationaleResponse);

    interface RationaleResponse {

        /**
         * true asks the system for the permissions; false asks nothing and reports them not granted.
         */
        void respond(boolean proceed);
    }
}
