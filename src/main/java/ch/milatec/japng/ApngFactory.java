package ch.milatec.japng;

/**
 * Creates a new Apng instance
 */
public class ApngFactory {

    /**
     * Factory method to get a new instance of Apng
     *
     * @return Apng
     */
    public static Apng createApng() {
        // Each call returns a new instance, so separate callers never share frames or settings.
        return new ApngWriter();
    }
}
