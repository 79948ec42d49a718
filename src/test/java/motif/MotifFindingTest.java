/*
 * Runs the program end to end through MotifFinding.main, capturing what it prints and reading the
 * result file it writes under a temporary folder. run resets the static options of MotifFinding
 * before each call, search builds the argument list, and readFasta, reverseComplement and
 * checkSites compare each reported site with the input sequences. Each test runs main through run
 * and, when a file is expected, reads it with output().
 */
package motif;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/* One test a job of the program, each run through MotifFinding.main as a user runs it. */
public class MotifFindingTest {

    /**
     * Path relative to the working directory; MOTIF_RC is MOTIF reversed and complemented
     * (TTGACCAG reversed is GACCAGTT, complemented CTGGTCAA).
     */
    static final String EXAMPLE = "example/planted.fa";
    static final String MOTIF = "TTGACCAG";
    static final String MOTIF_RC = "CTGGTCAA";

    /**
     * A new folder for each test, so no out.txt is left over from an earlier test; the
     * missing-parameter test relies on this when it asserts that out() does not exist.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /* Runs main with the static options at their defaults and returns what it printed. */
    static String run(String... args) {
        // These statics keep whatever an earlier call set within the same JVM, so a "-d 1" in one
        // test would otherwise leave the two-strand search off for the next.
        MotifFinding.prePa = MotifFinding.prePt = MotifFinding.prePc = MotifFinding.prePg = 0;
        MotifFinding.MaskSymbol = '#';
        MotifFinding.bTwoStrandSearch = true;
        MotifFinding.OutputDetails = false;
        MotifFinding.OverlappingLength = 0;
        return captured(() -> MotifFinding.main(args));
    }

    /* What the call prints on the console. */
    static String captured(Runnable call) {
        PrintStream console = System.out;
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        // Autoflush makes each println reach the buffer before it is read.
        System.setOut(new PrintStream(buffer, true));
        try {
            call.run();
        } finally {
            // Restored in finally so the console is back even when main throws.
            System.setOut(console);
        }
        return buffer.toString();
    }

    /* The required parameters, plus settings that find the planted motif every time. */
    String[] search(String input, String... options) {
        // The five required flag/value pairs fill the first ten entries at even indexes, which the
        // missing-parameter test depends on. Extra options go after these, so a flag such as -run
        // or -n can appear twice; the tests that repeat one expect the later value to count.
        String[] base = {"-i", input, "-minw", "6", "-expw", "8", "-maxw", "10", "-o", out().getPath(),
                "-run", "8", "-pop", "100", "-n", "1"};
        String[] args = new String[base.length + options.length];
        System.arraycopy(base, 0, args, 0, base.length);
        System.arraycopy(options, 0, args, base.length, options.length);
        return args;
    }

    File out() {
        // Same path on every call; main creates the file.
        return new File(tmp.getRoot(), "out.txt");
    }

    String output() throws IOException {
        return new String(Files.readAllBytes(out().toPath()));
    }

    /* The records of a FASTA file, id to joined sequence. */
    static Map<String, String> readFasta(String path) throws IOException {
        // LinkedHashMap keeps the records in file order.
        Map<String, String> records = new LinkedHashMap<>();
        String id = null;
        for (String line : Files.readAllLines(new File(path).toPath())) {
            if (line.startsWith(">")) {
                // The id is the whole header line after ">", spaces included.
                id = line.substring(1);
                records.put(id, "");
            } else {
                // Lines are trimmed and appended, so a record spread over several lines becomes
                // one sequence.
                records.put(id, records.get(id) + line.trim());
            }
        }
        return records;
    }

    static String reverseComplement(String s) {
        StringBuilder rc = new StringBuilder();
        for (int i = s.length() - 1; i >= 0; i--) {
            // The index in "ACGT" picks the complement at the same index in "TGCA"; any character
            // other than uppercase A, C, G or T gives index -1 and charAt throws.
            rc.append("TGCA".charAt("ACGT".indexOf(s.charAt(i))));
        }
        return rc.toString();
    }

    /* Checks every ">id<TAB>±pos" site of the output file against the input; returns their count. */
    static int checkSites(String output, Map<String, String> input) {
        // Each site is a header ">id<TAB>strand position" followed by a line holding the site
        // text.
        Matcher site = Pattern.compile(">(\\S+)\t([+-])(\\d+)\n(\\w+)\n").matcher(output);
        int count = 0;
        while (site.find()) {
            String sequence = input.get(site.group(1));
            String text = site.group(4);
            // Positions are 1-based, hence pos - 1 as the substring start.
            int pos = Integer.parseInt(site.group(3));
            if (site.group(2).equals("+")) {
                assertEquals(sequence.substring(pos - 1, pos - 1 + text.length()), text);
            } else {
                // A minus position counts from the start of the whole sequence's reverse
                // complement: in "AACGT", whose reverse complement is "ACGTT", site "-1" is "AC".
                assertEquals(reverseComplement(sequence).substring(pos - 1, pos - 1 + text.length()), text);
            }
            // An id missing from the input leaves sequence null, and the substring call throws
            // instead of counting.
            count++;
        }
        return count;
    }

    @Test
    public void noArgumentsPrintsTheUsageAndNothingElse() {
        // With no arguments only the usage is printed; no run starts.
        String console = run();
        assertTrue(console.contains("Usage: java -jar motif.jar -i Inputfile"));
        assertFalse(console.contains("Your running parameters"));
    }

    @Test
    public void eachMissingRequiredParameterIsNamedBeforeTheUsage() {
        // Each pair is the flag left out and the message expected for it.
        String[][] cases = {{"-i", "Please specify the inputfile name"}, {"-o", "Please specify the outputfile name"},
                {"-minw", "Please specify the minWidth"}, {"-maxw", "Please specify the maxWidth"},
                {"-expw", "Please specify the expectedWidth"}};
        String[] args = search(EXAMPLE);
        for (String[] c : cases) {
            // Eight entries: the ten of the five required pairs minus the pair left out. The
            // optional settings after index 9 are dropped too.
            String[] without = new String[8];
            for (int i = 0, k = 0; i < 10; i += 2) {
                if (!args[i].equals(c[0])) {
                    without[k++] = args[i];
                    without[k++] = args[i + 1];
                }
            }
            String console = run(without);
            // The message must end its own line, come before the usage, appear only once, and no
            // output file may be written.
            assertTrue(c[0], console.contains(c[1] + "\n"));
            assertTrue(console.indexOf("Usage:") > console.indexOf(c[1]));
            assertEquals(console.indexOf("Please specify the"), console.lastIndexOf("Please specify the"));
            assertFalse(out().exists());
        }
    }

    @Test
    public void findsThePlantedMotifOnBothStrands() throws IOException {
        String console = run(search(EXAMPLE));
        assertTrue(console.contains("Your running parameters: -i " + EXAMPLE));
        assertTrue(console.contains(">seq1\n") && console.contains(">seq12\n"));
        for (int w = 6; w <= 10; w++) {
            // One summary line for each width from 6 to 10, its motif exactly w letters long.
            assertTrue(console.matches("(?s).*Width " + w + ";\tMotifScore -?[\\d.]+;\tSites \\d+;\tRelativeEntropy [\\d.]+;\t\\w{" + w + "}\n.*"));
        }
        // Group 1 is the motif as reported and group 2 its reverse complement.
        Matcher optimal = Pattern.compile("Optimal motif: (\\w+)/(\\w+)").matcher(console);
        assertTrue(optimal.find());
        // With both strands searched, either strand's form may be reported first.
        assertTrue(optimal.group(1).equals(MOTIF) || optimal.group(1).equals(MOTIF_RC));
        assertEquals(reverseComplement(optimal.group(1)), optimal.group(2));

        String output = output();
        assertTrue(output.startsWith("Your running parameters: -i " + EXAMPLE));
        assertTrue(output.contains("The highest scoring 1 motifs are:"));
        // substring(15) drops the 15 characters of "Optimal motif: ", leaving "X/Y", which the
        // file follows with the width-8 line.
        assertTrue(output.contains(optimal.group(0).substring(15) + "\nWidth 8; Sites "));
        Map<String, String> input = readFasta(EXAMPLE);
        for (String id : input.keySet()) {
            // Every input record must have a site that matches the optimal motif exactly.
            assertTrue(id, output.matches("(?s).*>" + id + "\t[+-]\\d+\n" + optimal.group(1) + "\n.*"));
        }
        assertTrue(checkSites(output, input) >= 12);

        // A record shorter than the motif takes no site, and two records are enough to search.
        File withShort = tmp.newFile("withShort.fa");
        // Appends a 2-base record after the example's own records.
        Files.write(withShort.toPath(), (new String(Files.readAllBytes(new File(EXAMPLE).toPath())) + ">short\nAC\n").getBytes());
        assertTrue(run(search(withShort.getPath())).matches("(?s).*Optimal motif: (" + MOTIF + "|" + MOTIF_RC + ")/.*"));
        File two = tmp.newFile("two.fa");
        // Each record holds TTGACCAG at position 3.
        Files.write(two.toPath(), ">a\nGGTTGACCAGCCTA\n>b\nATTTGACCAGAATC\n".getBytes());
        assertTrue(run(search(two.getPath())).contains("Optimal motif: "));
    }

    @Test
    public void forwardStrandOnlyReportsPlusPositionsInTheInput() throws IOException {
        // "-d 1" searches the forward strand only, so the motif is reported in its forward form
        // first.
        String console = run(search(EXAMPLE, "-d", "1"));
        assertTrue(console.contains("Optimal motif: " + MOTIF + "/" + MOTIF_RC));
        String output = output();
        assertFalse(output.contains("\t-"));
        assertTrue(checkSites(output, readFasta(EXAMPLE)) >= 12);
    }

    @Test
    public void sitesOfTheFirstMotifAreMaskedBeforeTheSecond() throws IOException {
        // Sequences of 16 bases hold only the motif between four random bases on each side, so
        // once its middle is masked no unmasked window of width 8 is left.
        Random random = new Random(7);
        StringBuilder fasta = new StringBuilder();
        for (int i = 1; i <= 12; i++) {
            StringBuilder s = new StringBuilder(MOTIF);
            for (int k = 0; k < 4; k++) {
                // Each pass adds one base on each side; after four passes the motif starts at
                // 1-based position 5 of a 16-base record.
                s.insert(0, "ACGT".charAt(random.nextInt(4))).append("ACGT".charAt(random.nextInt(4)));
            }
            fasta.append(">s").append(i).append("\n").append(s).append("\n");
        }
        File input = tmp.newFile("short.fa");
        Files.write(input.toPath(), fasta.toString().getBytes());

        String console = run(search(input.getPath(), "-d", "1", "-n", "2", "-m", "X", "-x", "1"));
        assertTrue(console.contains("Optimal motif: " + MOTIF + "/" + MOTIF_RC));
        assertTrue(console.contains("Failed to find Motif 2 in this search; You may need to increase #runs."));
        String output = output();
        assertTrue(output.contains("-m X -x 1"));
        // A limit of -1 keeps trailing empty pieces, so the number of pieces minus one is the
        // number of "+5" sites: one in each of the 12 records.
        assertEquals(12, output.split("\t\\+5\n" + MOTIF + "\n", -1).length - 1);
        assertTrue(output.contains("Failed to find Motif 2 in this search"));
    }

    @Test
    public void detailsReportEveryWidth() throws IOException {
        run(search(EXAMPLE, "-v", "1", "-run", "1", "-pop", "50"));
        String output = output();
        // Only the part from the details header on is searched, so the summary lines above it
        // cannot satisfy the checks.
        String details = output.substring(output.indexOf("----Detailed Results----"));
        assertTrue(details.contains("Search from width=6 to 10, with Expected width=8"));
        for (int w = 6; w <= 10; w++) {
            assertTrue(details.contains("\nWidth " + w + "; MotifScore "));
            assertTrue(details.contains("----GA Search Result----\n\nMotif 1 Width:" + w + " MotifScore:"));
        }
    }

    @Test
    public void givenBackgroundIsNormalisedAndIgnoredUnlessAllPositive() {
        // 0.6, 0.6, 0.4 and 0.4 sum to 2 and scale to 0.3, 0.3, 0.2 and 0.2, so both runs must
        // print the same width-8 line.
        String scaled = widthEightLine(run(search(EXAMPLE, "-d", "1", "-a", "0.6", "-t", "0.6", "-c", "0.4", "-g", "0.4")));
        String given = widthEightLine(run(search(EXAMPLE, "-d", "1", "-a", "0.3", "-t", "0.3", "-c", "0.2", "-g", "0.2")));
        String estimated = widthEightLine(run(search(EXAMPLE, "-d", "1")));
        // With one frequency at zero the given values must be ignored, matching the run without
        // them.
        String oneZero = widthEightLine(run(search(EXAMPLE, "-d", "1", "-a", "0.3", "-t", "0.3", "-c", "0.2", "-g", "0")));
        assertEquals(given, scaled);
        assertEquals(estimated, oneZero);
        assertNotEquals(estimated, given);
    }

    static String widthEightLine(String console) {
        // The dot stops at line ends, so the match is the single width-8 summary line, and only
        // when it ends with the forward MOTIF; the callers use "-d 1" for this reason.
        Matcher m = Pattern.compile("Width 8;\t.*" + MOTIF + "\n").matcher(console);
        assertTrue(console, m.find());
        return m.group();
    }

    @Test
    public void settingsShapeTheSearchAndDebugTracesIt() throws IOException {
        String console = run(search(EXAMPLE, "-run", "3", "-pop", "20", "-gen", "5", "-con", "2", "-mut", "0.05",
                "-cap", "20", "-minFitness", "-1000000", "-debug", "1"));
        // The trace must show size:20, as set by -pop, and no lines beyond the limits the
        // assertions name, "G0 6" or "G1 1".
        assertTrue(console.contains("G0 1 size:20; Hi:"));
        assertFalse(console.contains("G0 6 ") || console.contains("G1 1 "));
        String output = output();
        assertTrue(output.contains("-minFitness -1000000 -debug 1"));
        assertTrue(output.matches("(?s).*\nG0 [1-5]\tBestFitness: .*"));
        assertFalse(output.contains("\nG1 "));
    }

    @Test
    public void inputErrorsArePrintedAndEndTheProgram() throws IOException {
        File empty = tmp.newFile("empty.fa");
        File three = tmp.newFile("three.fa");
        Files.write(three.toPath(), ">a\nACGTACGTAC\n>b\nACGTACGTAC\n>c\nACGTACGTAC\n".getBytes());
        // A missing file, an empty file, and three identical records run with "-cap 2", each
        // paired with the exception name that must begin the last console line.
        String[][] cases = {{new File(tmp.getRoot(), "missing.fa").getPath(), "java.io.FileNotFoundException"},
                {empty.getPath(), "java.lang.NullPointerException"},
                {three.getPath(), "java.lang.ArrayIndexOutOfBoundsException"}};
        for (String[] c : cases) {
            // trim removes the final newline, so the last line is the exception's.
            String console = run(search(c[0], "-cap", "2")).trim();
            assertTrue(console, console.substring(console.lastIndexOf('\n') + 1).startsWith(c[1]));
            assertFalse(console.contains("Motif #1"));
        }
    }
}
