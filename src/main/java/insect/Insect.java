package insect;

/**
 * One row of the Insect table of the insect database.
 */
public class Insect {
    private final String index;
    private final String name;
    private final String englishName;
    private final String description;
    private final String order;
    private final String family;
    private final String genus;
    private final String species;
    private final String imageUrl;

    public Insect(String index, String name, String englishName, String description, String order,
                  String family, String genus, String species, String imageUrl) {
        this.index = index;
        this.name = name;
        this.englishName = englishName;
        this.description = description;
        this.order = order;
        this.family = family;
        this.genus = genus;
        this.species = species;
        this.imageUrl = imageUrl;
    }

    public String getName() {
        return name;
    }

    /** The name that recognition labels are matched against. */
    public String getKeyword() {
        return name;
    }

    /** The picture URI shown in a result card. */
    public String getImageUrl() {
        return imageUrl;
    }
}
