/*
 * Holds six counts as strings, one total and one per kind, set once in the constructor and read
 * straight from the public final fields. The strings are kept exactly as given, with no parsing or
 * checks.
 */
package app.agreement;

/**
 * The picture book's entry counts per kind, as shown on home.
 */
public class CyrozoCounts {
    public final String allCount;
    public final String insectCount;
    public final String plantCount;
    public final String mammalCount;
    public final String reptileCount;
    public final String birdCount;

    public CyrozoCounts(String allCount, String insectCount, String plantCount, String mammalCount, String reptileCount, String birdCount) {
        this.allCount = allCount;
        this.insectCount = insectCount;
        this.plantCount = plantCount;
        this.mammalCount = mammalCount;
        this.reptileCount = reptileCount;
        this.birdCount = birdCount;
    }
}
