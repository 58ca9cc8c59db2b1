package ch.milatec.japng;

import java.io.File;

/**
 * The command line: assembles the PNG files named after the output file into one APNG.
 */
class CommandLine {

    static final String USAGE =
            "usage: Japng [-d delayMs] [-l loops] [-s] output.png frame1.png [frame2.png ...]";

    /**
     * A wrong call throws with the usage line as message before anything is written.
     */
    static void run(final String[] args) throws Exception {

        int delay = 1000;
        int loops = Apng.INFINITE_LOOPING;
        boolean skipFirstFrame = false;
        int i = 0;
        try {
            for (; i < args.length && args[i].startsWith("-"); i++) {
                if ("-d".equals(args[i])) {
                    delay = Integer.parseInt(args[++i]);
                } else if ("-l".equals(args[i])) {
                    loops = Integer.parseInt(args[++i]);
                } else if ("-s".equals(args[i])) {
                    skipFirstFrame = true;
                } else {
                    throw new IllegalArgumentException(USAGE);
                }
            }
        } catch (NumberFormatException | ArrayIndexOutOfBoundsException e) {
            throw new IllegalArgumentException(USAGE, e);
        }
        // the output file and at least one frame
        if (args.length - i < 2) {
            throw new IllegalArgumentException(USAGE);
        }

        final Apng apng = ApngFactory.createApng();
        apng.setPlayCount(loops);
        apng.setSkipFirstFrame(skipFirstFrame);
        for (int f = i + 1; f < args.length; f++) {
            apng.addFrame(new File(args[f]), delay);
        }
        apng.assemble(new File(args[i]));
    }
}
