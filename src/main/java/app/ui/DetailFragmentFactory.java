/*
 * Builds a detail fragment for a list row. It reads the row's name and takes the picture names
 * from the stored semicolon-separated image string, or else fetches them and keeps at most four.
 * It then passes the name and pictures to InsectDetailFragment. A null row gives null.
 */
package app.ui;

import android.os.StrictMode;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.melnerex.insectident.InsectIdent;
import com.melnerex.insectident.R;

import java.util.List;

import app.lookup.NameSplitter;

public class DetailFragmentFactory {
    public Fragment createDetailFragment(View itemView, String tab) {
        if (itemView != null) {
            // Tabs whose name contains "reco" read the menu_reco text view; all other tabs read
            // the menu one.
            String resname = ((TextView) itemView.findViewById(tab.contains("reco") ? R.id.menu_reco : R.id.menu)).getText().toString();
            String[] PicName;
            String line = InsectIdent.database.getImageUrl(resname);
            if (line != null && !line.isEmpty()) {
                PicName = line.split(";");
            }
            else {
                // Lifts StrictMode checks on the calling thread before the fetch below.
                StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
                StrictMode.setThreadPolicy(policy);
                try {
                    List<String> thumbs = NameSplitter.fetchPictureNames(resname);
                    if (thumbs.size() >= 4) {
                        PicName = new String[4];
                        for (int i = 0; i < 4; i++) {
                            PicName[i] = thumbs.get(i);
                        }
                    }
                    else {
                        PicName = new String[thumbs.size()];
                        for (int i = 0; i < thumbs.size(); i++) {
                            PicName[i] = thumbs.get(i);
                        }
                    }
                }
                catch (Exception e) {
                    // Any fetch failure yields one empty picture name instead of an empty array.
                    PicName = new String[]{""};
                }
            }

            return InsectDetailFragment.newInstance(resname, PicName);
        }
        return null;
    }
}
