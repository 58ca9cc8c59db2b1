/*
 * Passes all command-line arguments to CommandLine.run.
 */
package ch.milatec.japng;

/**
 * Command-line entry point.
 */
public class Japng {

    public static void main(String[] args) throws Exception {
        CommandLine.run(args);
    }
}
