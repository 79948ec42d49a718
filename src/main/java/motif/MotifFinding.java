/*
 * Reads DNA sequences from a FASTA file and searches them for several motifs in turn, writing the
 * results to an output file. main parses flag/value pairs into local settings and the static
 * fields, loads the sequences into an AllSequences and, when two-strand search is on, adds reverse
 * complements. For each requested motif it repeats a Group search, keeps the best Individual over
 * the runs, and then widens and narrows that Individual one base at a time between the minimum and
 * maximum widths. It reports the best-scoring width, then overwrites that motif's sites with the
 * mask symbol in the shared sequence data so later motif searches skip them.
 */
package motif;

import java.io.DataOutputStream;
import java.io.FileOutputStream;
import java.io.RandomAccessFile;
import java.util.Date;
import java.util.Vector;

/**
 * Run-wide settings live in static fields that main writes while parsing and reads in later steps;
 * the instance has no state of its own and main uses it only to call Usage.
 */
public class MotifFinding {

    // Parameters
    static double prePa = 0;               // pre-defined background nucleotide frequency
    static double prePt = 0;
    static double prePc = 0;
    static double prePg = 0;
    static char MaskSymbol = '#';           // symbol that is used to mask a previously found motif within a sequence
    // (default '#', this symbol should not overlap with four nucleotides)
    static double ConsensusThreshold = 0.5; // fraction of sequences that have motifs
    // (default 0.5, i.e. 1/2 of the input sequences should share a common motif)
    static boolean bTwoStrandSearch = true; // If only search forward-strand of input sequences, or search both forward and
    // its corresponding reverse complementary stands
    // (default true)
    static boolean OutputDetails = false;   // If need to report the details
    /**
     * Set only through -x; the masking step leaves this many bases unmasked at each end of a found
     * site, so a later motif can share them.
     */
    static int OverlappingLength = 0;       // How many nucleotides can be overlapped between two found motif sites
    // (default 0)
    
    public MotifFinding() {
    }

    /**
     * Prints the help text; main calls it when there are no arguments or when one of the five
     * required flags is missing, and then returns.
     */
    public static void Usage() {
        System.out.println("GAME 12/2/06\nUsage: java -jar motif.jar -i Inputfile -minw minWidth -expw expectedWidth -maxw maxWidth -o Outputfile (options)");
        System.out.println("Inputfile must be in FASTA format");
        System.out.println("Options:");
        System.out.println(" -run  <number of times trying to find motif (default 10)>");
        System.out.println(" -n    <number of top motifs to report (default 3)>");
        System.out.println(" -d 1  [if only need to examine forward strand (default 2, examine both forward and its reverse-complementary strand)]");
        System.out.println(" -a    <frequency of Nucleotide A in the backgroud (default estimated from Inputfile)>");
        System.out.println(" -t    <frequency of Nucleotide T in the backgroud (default estimated from Inputfile)>");
        System.out.println(" -c    <frequency of Nucleotide C in the backgroud (default estimated from Inputfile)>");
        System.out.println(" -g    <frequency of Nucleotide G in the backgroud (default estimated from Inputfile)>");
        System.out.println(" -v 1  <if need to report the search results for all lengths in the output file (default 0, report only the results for the optimal length)>");
        System.out.println(" -m    <mask symbol that is prohibited in the motif sites (default '#')>");
        System.out.println(" -x    <overlapping length allowed between two different motif sites(default 0)>");
        System.out.println(" -cap  <maximum number of sequences GAME can search (default 1024)>");
        System.out.println(" -pop  <population size in genetic algorithm search (default 500)>");
        System.out.println(" -gen  <maximum evolution generation in genetic algorithm search (default 3000)>");
        System.out.println(" -mut  <mutation rate in genetic algorithm search (default 0.001)>");
        System.out.println(" -con  <#consecutive generations w/o improvement will be determined as converged in genetic algorithm search (default 50)>");
        System.out.println("Note: -a, -t, -c, -g must be provided simultaneously and be positive, otherwise they will be ignored. If the summation of these four parameters does not equal to 1, they will be normalized so that their summation is 1.");
    }

    /**
     * Ends early, after printing usage, if arguments are absent or incomplete; everything after
     * argument checking runs inside one try block whose exceptions are printed rather than thrown.
     */
    public static void main(String[] args) {
        MotifFinding GAME = new MotifFinding();
        
        // Variables used
        String InputFile = "";
        // These width defaults are replaced by the required -expw, -minw and -maxw flags before
        // any search; the expected width default is read only if -x is parsed before -expw.
        int expectedWidth = 8;
        int minWidth = 6;
        int maxWidth = 10;
        String OutputFile = ".output";
        // Once a run's best fitness reaches this value, the repeated runs for the current motif
        // stop early; it can be changed with -minFitness.
        double minFitness = 150000;
        int maxGeneraton_G = 3000;
        double MutationRate = 0.001;
        // Population size handed to every Group constructor.
        int GS = 500;
        // Upper bound on the number of Group searches per motif; at least one always runs.
        int runtime = 10;
        // Number of consecutive generations without a fitness change that ends a Group's evolution
        // loop.
        int convergeLimit = 50;
        int topMotif = 3; // # motifs to report
        int debug = 0; // for debug option
        // Passed to the AllSequences constructor as its capacity.
        int cap = 1024; //apacity of the number of sequences
        // Per-motif series of Individuals across widths; its layout is described where the shrink
        // phase starts.
        Vector vB = new Vector();
        // One Individual per run for the current motif; the best of them is picked after the runs.
        Vector vBests = new Vector();   // Best individuals found n each search
        Vector vMotifs = new Vector();  // uFound motifs

        // Must-be-provided variables
        boolean[] ParameterProvided = new boolean[5]; // 0 -- InputFile, 1 -- OutputFile,
                                                      // 2 -- MinWidth, 3 -- MaxWidth, 4 -- ExpectedWidth
        for (int i = 0; i < 5; i++) {
            ParameterProvided[i] = false;
        }

        // Step 1.1 For user manul
        if (args.length < 1) {
            GAME.Usage();
            return;
        }
        System.out.print("Your running parameters: ");
        // Arguments are read as flag/value pairs, so the index advances by two; a flag with no
        // following value is ignored, and unknown flags are skipped together with their value.
        for (int i = 0; i < args.length - 1; i = i + 2) {
            if (args[i].equalsIgnoreCase("-i")) {
                InputFile = args[i + 1];
                ParameterProvided[0] = true;
                System.out.print(args[i] + " " + args[i + 1] + " ");
            } else if (args[i].equalsIgnoreCase("-o")) {
                OutputFile = args[i + 1];
                ParameterProvided[1] = true;
                System.out.print(args[i] + " " + args[i + 1] + " ");
            } else if (args[i].equalsIgnoreCase("-minw")) {
                // Integer.valueOf throws NumberFormatException on a non-numeric value; this
                // parsing runs before the try block, so such an exception ends main.
                minWidth = Integer.valueOf(args[i + 1]).intValue();
                ParameterProvided[2] = true;
                System.out.print(args[i] + " " + args[i + 1] + " ");
            } else if (args[i].equalsIgnoreCase("-maxw")) {
                maxWidth = Integer.valueOf(args[i + 1]).intValue();
                ParameterProvided[3] = true;
                System.out.print(args[i] + " " + args[i + 1] + " ");
            } else if (args[i].equalsIgnoreCase("-expw")) {
                expectedWidth = Integer.valueOf(args[i + 1]).intValue();
                ParameterProvided[4] = true;
                System.out.print(args[i] + " " + args[i + 1] + " ");
            } else if (args[i].equalsIgnoreCase("-n")) {
                topMotif = Integer.valueOf(args[i + 1]).intValue();
                System.out.print(args[i] + " " + args[i + 1] + " ");
            } else if (args[i].equalsIgnoreCase("-run") || args[i].equalsIgnoreCase("-r")) {
                runtime = Integer.valueOf(args[i + 1]).intValue();
                System.out.print(args[i] + " " + args[i + 1] + " ");
            } else if (args[i].equalsIgnoreCase("-d")) {
                // Any value other than 1 leaves two-strand search on.
                if (Integer.valueOf(args[i + 1]).intValue() == 1) {
                    bTwoStrandSearch = false;
                }
                System.out.print(args[i] + " " + args[i + 1] + " ");
            } else if (args[i].equalsIgnoreCase("-v")) {
                if (Integer.valueOf(args[i + 1]).intValue() == 1) {
                    OutputDetails = true;
                }
                System.out.print(args[i] + " " + args[i + 1] + " ");
            } else if (args[i].equalsIgnoreCase("-a")) {
                // The four frequencies stay 0 unless given; they take effect only if all four end
                // up positive.
                prePa = Double.valueOf(args[i + 1]);
                System.out.print(args[i] + " " + args[i + 1] + " ");
            } else if (args[i].equalsIgnoreCase("-t")) {
                prePt = Double.valueOf(args[i + 1]);
                System.out.print(args[i] + " " + args[i + 1] + " ");
            } else if (args[i].equalsIgnoreCase("-c")) {
                prePc = Double.valueOf(args[i + 1]);
                System.out.print(args[i] + " " + args[i + 1] + " ");
            } else if (args[i].equalsIgnoreCase("-g")) {
                prePg = Double.valueOf(args[i + 1]);
                System.out.print(args[i] + " " + args[i + 1] + " ");
            } else if (args[i].equalsIgnoreCase("-m")) {
                // Only the first character of the value is used as the mask symbol.
                MaskSymbol = args[i + 1].charAt(0);
                System.out.print(args[i] + " " + args[i + 1] + " ");
            } else if (args[i].equalsIgnoreCase("-x")) {
                // The overlap is accepted only if it lies in 0 to expectedWidth/2 - 1, using
                // expectedWidth as parsed so far; with width 8 that is 0 to 3. A rejected value is
                // neither stored nor echoed.
                if (Integer.valueOf(args[i + 1]).intValue() >= 0 &&
                    Integer.valueOf(args[i + 1]).intValue() < expectedWidth / 2) {
                    OverlappingLength = Integer.valueOf(args[i + 1]).intValue();
                    System.out.print(args[i] + " " + args[i + 1] + " ");
                }
            } else if (args[i].equalsIgnoreCase("-minFitness")) {
                minFitness = Double.valueOf(args[i + 1]).doubleValue();
                System.out.print(args[i] + " " + args[i + 1] + " ");
            } else if (args[i].equalsIgnoreCase("-con")) {
                convergeLimit = Integer.valueOf(args[i + 1]).intValue();
                System.out.print(args[i] + " " + args[i + 1] + " ");
            } else if (args[i].equalsIgnoreCase("-cap")) {
                cap = Integer.valueOf(args[i + 1]).intValue();
                System.out.print(args[i] + " " + args[i + 1] + " ");
            } else if (args[i].equalsIgnoreCase("-pop")) {
                GS = Integer.valueOf(args[i + 1]).intValue();
                System.out.print(args[i] + " " + args[i + 1] + " ");
            } else if (args[i].equalsIgnoreCase("-gen")) {
                maxGeneraton_G = Integer.valueOf(args[i + 1]).intValue();
                System.out.print(args[i] + " " + args[i + 1] + " ");
            } else if (args[i].equalsIgnoreCase("-mut")) {
                MutationRate = Double.valueOf(args[i + 1]).doubleValue();
                System.out.print(args[i] + " " + args[i + 1] + " ");
            } else if (args[i].equalsIgnoreCase("-debug")) {
                debug = Integer.valueOf(args[i + 1]).intValue();
                System.out.print(args[i] + " " + args[i + 1] + " ");
            }
        } // for i
        // Ends the console echo line started above.
        System.out.println();

        // Step 1.2 Must be provided
        if (ParameterProvided[0] == false) { // InputFile
            // The required flags are checked in this order, and only the first missing one is
            // reported.
            System.out.println("Please specify the inputfile name");
            GAME.Usage();
            return;
        }
        if (ParameterProvided[1] == false) { // OutputFile
            System.out.println("Please specify the outputfile name");
            GAME.Usage();
            return;
        }
        if (ParameterProvided[2] == false) { // MinWidth
            System.out.println("Please specify the minWidth");
            GAME.Usage();
            return;
        }
        if (ParameterProvided[3] == false) { // MaxWidth
            System.out.println("Please specify the maxWidth");
            GAME.Usage();
            return;
        }
        if (ParameterProvided[4] == false) { // ExpectedWidth
            System.out.println("Please specify the expectedWidth");
            GAME.Usage();
            return;
        }

        // Step to read  sequences and their name
        AllSequences Sequences = new AllSequences(cap);
        // The threshold is copied into the sequence set before any sequence is added.
        Sequences.consensusThreshold = ConsensusThreshold;

        try {
            // Both files are opened inside the try; a missing input file reaches the catch block
            // and is printed. FileOutputStream creates or truncates the output file at this point,
            // before any input is read.
            RandomAccessFile in = new RandomAccessFile(InputFile, "r");
            FileOutputStream out = new FileOutputStream(OutputFile);
            DataOutputStream dos = new DataOutputStream(out); //output results

            long leninputfile = 0, readInputFile = 0;
            leninputfile = in.length();
            String strSequence = "";
            String strSequenceName = "";
            String s = "";

            //Read input sequences
            //The structure of a sequence in the input file is like:
            //   >Sequence name, description optionally
            //    sequence; this may be split over multiple lines
            System.out.println("Reading sequences...");
            // The first line is taken to be the first header; on an empty file readLine returns
            // null and trim throws, which the catch block reports.
            String str = in.readLine().trim();
            System.out.println(str);
            readInputFile = in.getFilePointer();
            // Each pass of the outer loop builds one record from the header held in str; the loop
            // ends once the file pointer reaches the file length.
            while (readInputFile < leninputfile) {
                // Drops the leading '>' character; the rest of the header line becomes the name.
                strSequenceName = str.substring(1);
                // The line after a header is always taken as sequence, even if it is empty.
                strSequence = in.readLine().trim();
                readInputFile = in.getFilePointer();
                while (readInputFile < leninputfile) {
                    s = in.readLine().trim();
                    readInputFile = in.getFilePointer();
                    // When the inner loop stops at a header, that header stays in s and becomes
                    // the next record's header.
                    if (s.startsWith(">")) {
                        break;
                    } else {
                        // Continuation lines are joined with no separator, so line breaks inside a
                        // sequence disappear.
                        strSequence = strSequence + s;
                    }
                }
                Sequences.Add(strSequence, strSequenceName);
                // For input '>a', 'ACG', 'TT', '>b', 'GG' this yields a = ACGTT and b = GG; the
                // header is carried forward only while unread bytes remain.
                if (readInputFile < leninputfile) {
                    str = s;
                    System.out.println(str);
                }
            }
            in.close();

            // For reverse-complementary
            if (bTwoStrandSearch == true) { // Read two strands, both forward strand and its reverse complementary strand
                // Runs once, after every forward sequence has been added and before any search, so
                // all Group objects see both strands.
                Sequences.ReverseComplementaryExtension(MaskSymbol);
            }
            
 
            // Parameters used in this run
            dos.writeBytes("Your running parameters: ");
            // Writes the same flag echo to the output file that was printed to the console.
            for (int i = 0; i < args.length - 1; i = i + 2) {
                if (args[i].equalsIgnoreCase("-i")) {
                    dos.writeBytes(args[i] + " " + args[i + 1] + " ");
                } else if (args[i].equalsIgnoreCase("-o")) {
                    dos.writeBytes(args[i] + " " + args[i + 1] + " ");
                } else if (args[i].equalsIgnoreCase("-minw")) {
                    dos.writeBytes(args[i] + " " + args[i + 1] + " ");
                } else if (args[i].equalsIgnoreCase("-maxw")) {
                    dos.writeBytes(args[i] + " " + args[i + 1] + " ");
                } else if (args[i].equalsIgnoreCase("-expw")) {
                    dos.writeBytes(args[i] + " " + args[i + 1] + " ");
                } else if (args[i].equalsIgnoreCase("-n")) {
                    dos.writeBytes(args[i] + " " + args[i + 1] + " ");
                } else if (args[i].equalsIgnoreCase("-run") || args[i].equalsIgnoreCase("-r")) {
                    dos.writeBytes(args[i] + " " + args[i + 1] + " ");
                } else if (args[i].equalsIgnoreCase("-d")) {
                    dos.writeBytes(args[i] + " " + args[i + 1] + " ");
                } else if (args[i].equalsIgnoreCase("-v")) {
                    dos.writeBytes(args[i] + " " + args[i + 1] + " ");
                } else if (args[i].equalsIgnoreCase("-a")) {
                    dos.writeBytes(args[i] + " " + args[i + 1] + " ");
                } else if (args[i].equalsIgnoreCase("-t")) {
                    dos.writeBytes(args[i] + " " + args[i + 1] + " ");
                } else if (args[i].equalsIgnoreCase("-c")) {
                    dos.writeBytes(args[i] + " " + args[i + 1] + " ");
                } else if (args[i].equalsIgnoreCase("-g")) {
                    dos.writeBytes(args[i] + " " + args[i + 1] + " ");
                } else if (args[i].equalsIgnoreCase("-m")) {
                    dos.writeBytes(args[i] + " " + args[i + 1] + " ");
                } else if (args[i].equalsIgnoreCase("-x")) {
                    // Uses the same range test as the parse step, but here expectedWidth already
                    // holds its final value.
                    if (Integer.valueOf(args[i + 1]).intValue() >= 0 &&
                        Integer.valueOf(args[i + 1]).intValue() < expectedWidth / 2) {
                        dos.writeBytes(args[i] + " " + args[i + 1] + " ");
                    }
                } else if (args[i].equalsIgnoreCase("-minFitness")) {
                    dos.writeBytes(args[i] + " " + args[i + 1] + " ");
                } else if (args[i].equalsIgnoreCase("-con")) {
                    dos.writeBytes(args[i] + " " + args[i + 1] + " ");
                } else if (args[i].equalsIgnoreCase("-cap")) {
                    dos.writeBytes(args[i] + " " + args[i + 1] + " ");
                } else if (args[i].equalsIgnoreCase("-pop")) {
                    dos.writeBytes(args[i] + " " + args[i + 1] + " ");
                } else if (args[i].equalsIgnoreCase("-gen")) {
                    dos.writeBytes(args[i] + " " + args[i + 1] + " ");
                } else if (args[i].equalsIgnoreCase("-mut")) {
                    dos.writeBytes(args[i] + " " + args[i + 1] + " ");
                } else if (args[i].equalsIgnoreCase("-debug")) {
                    dos.writeBytes(args[i] + " " + args[i + 1] + " ");
                }
            } // for i
            dos.writeBytes("\n");

            // Head of the outputfile
            dos.writeBytes("****************************************\n");
            dos.writeBytes("*                                      *\n");
            dos.writeBytes("*           GAME Search Result         *\n");
            dos.writeBytes("*                                      *\n");
            dos.writeBytes("****************************************\n\n");
            // Writes the requested count; fewer motifs can be reported if some searches find no
            // sites.
            dos.writeBytes("The highest scoring " + topMotif + " motifs are:\n");
            vMotifs.removeAllElements();

            // Motif search parameters
            // w1 is the number of shrink steps and w2 the number of extend steps. For minw 6, expw
            // 8 and maxw 10, both are 2.
            int w1 = expectedWidth - minWidth;
            int w2 = maxWidth - expectedWidth;

            // Step 2 to get the topX motifs
            for (int m = 1; m <= topMotif; m++) {
                // Step 2.1 Gather basical information
                Date d1 = new Date();
                // Each pass of this loop searches for one motif on sequence data already masked by
                // earlier passes.
                System.out.println("\nMotif #" + m + ":");
                System.out.println("***********************************************");
                dos.writeBytes("\nMotif #" + m + ":\n");
                dos.writeBytes("***********************************************\n");
                System.out.println("Search from width=" + minWidth + " to " + maxWidth + ", with Expected width=" + expectedWidth);
                vB.removeAllElements();
                // The genetic search always works at the expected width; the other widths are only
                // reached later by extending and shrinking.
                int t = expectedWidth;
                // Counts completed runs for this motif; the debug output also uses it as a label.
                int j = 0;
                vBests.removeAllElements();

                // Step 2.2 Genetic algorithm
                double evl[] = new double[maxGeneraton_G + 100]; //history of evolation
                // Declared outside the run loop so that, after the runs, G is the last run's
                // Group; that Group then scores the chosen best Individual.
                Group G;
                do {
                    // A fresh Group is built for each run from the current sequence set, including
                    // any masking done for earlier motifs.
                    G = new Group(Sequences, GS, t, expectedWidth, MutationRate, MaskSymbol);
                    // User frequencies are applied only when all four are positive and are divided
                    // by their sum; 1, 1, 2, 2 gives A and T 1/6, C and G 1/3. Otherwise the
                    // values set by the Group constructor are kept.
                    if (prePa > 0 && prePt > 0 && prePc > 0 && prePg > 0) { // Predefined background nucleotide frequency
                        G.Pa = prePa / (prePa + prePt + prePc + prePg);
                        G.Pt = prePt / (prePa + prePt + prePc + prePg);
                        G.Pc = prePc / (prePa + prePt + prePc + prePg);
                        G.Pg = prePg / (prePa + prePt + prePc + prePg);
                    }
                    int i = 0;
                    int g = 0;
                    // Evolution stops after maxGeneraton_G generations, or after convergeLimit
                    // consecutive generations in which HighestFitness moves by less than 0.00001;
                    // any larger change resets the count g to zero.
                    while (i < maxGeneraton_G && g < convergeLimit) {
                        // The highest fitness before this generation, compared afterwards to
                        // detect convergence.
                        double t1 = G.HighestFitness;
                        G.evolv();
                        if (Math.abs(t1 - G.HighestFitness) < 0.00001) {
                            g++;
                            if (debug > 0) {
                                System.out.println("converge " + g);
                            }
                        } else {
                            g = 0;
                        }
                        i++;
                        if (debug > 0) {
                            // Relative entropy is printed divided by the width t, giving a
                            // per-position value.
                            System.out.println("G" + j + " " + i + " size:" + G.GroupSize + "; Hi:" + G.BestIndividual.fitness + " counts:" + G.BestIndividual.motifCount + "; rE: " + G.BestIndividual.relativeEntropy / t + ";");
                        }
                        // Indices 1 to maxGeneraton_G are written, which fits inside the array
                        // length of maxGeneraton_G + 100.
                        evl[i] = G.BestIndividual.fitness;
                    }
                    if (debug > 0) {
                        G.output();
                    }
                    
                    // Step 2.3 adjusted-shifted algorithm, repeated until a local optimum is reached
                    int k = 0;
                    // adjust and shift are called alternately at least once, and the rounds repeat
                    // while either one sets its improved flag; k counts the rounds.
                    do {
                        k++;
                        G.adjust();
                        if (debug > 0) {
                            System.out.println("********* " + k + " adjusted *******  ");
                        }
                        if (G.AdjustmentImproved == true && debug > 0) {
                            G.output();
                        }
                        G.shift();
                        if (debug > 0) {
                            System.out.println("********* " + k + " shifted *******  ");
                        }
                        if (G.ShiftmentImproved == true && debug > 0) {
                            G.output();
                        }
                    } while (G.AdjustmentImproved == true || G.ShiftmentImproved == true);
                    if (debug > 0) {
                        dos.writeBytes("G" + j + " " + i + "\tBestFitness: " + G.BestIndividual.fitness + "\tA&S: " + k + "\n");
                    }
                    j++;
                    // Adds this run's best Individual to vBests; the loop condition tests only
                    // this latest run against minFitness.
                    vBests.addElement(G.BestIndividual);
                
                } while (j < runtime && G.BestIndividual.fitness < minFitness);
                // Starts from the first run's best and moves to a later one when the current pick
                // has no sites, or when the later one has sites and strictly higher fitness; an
                // Individual with sites is therefore preferred over one without.
                Individual ind = (Individual) vBests.get(0);
                for (int k = 1; k < vBests.size(); k++) {
                    Individual tmp = (Individual) vBests.get(k);
                    if (ind.motifCount < 1) {
                        ind = tmp;
                    } else if (tmp.fitness > ind.fitness && tmp.motifCount > 0) {
                        ind = tmp;
                    }
                }
                // The chosen Individual may come from any run, but it is placed into the last
                // run's Group so that Group's methods can scan and score it.
                G.BestIndividual = ind;

                // Step 2.4 pwmScan
                G.pwmScan();
                if (debug > 0) {
                    G.output();
                }
                vB.removeAllElements();

                // Step 2.5 Extend and shrink the best motif over the width range
                G.Width = G.BestIndividual.Width;
                G.s_score(G.BestIndividual);
                G.globalFitness(G.BestIndividual);
                G.calFit(G.BestIndividual);
                // With no sites, nothing is extended, reported or masked, and the next motif
                // searches the same data again.
                if (G.BestIndividual.motifCount < 1) { // No motif sites found
                    System.out.println("Failed to find Motif " + m + " in this search; You may need to increase #runs.");
                    dos.writeBytes("Failed to find Motif " + m + " in this search; You may need to increase #runs.\n");
                } else {
                    // vB[0] is the best Individual at the expected width; the extension steps
                    // append widths expectedWidth+1 to maxWidth after it.
                    vB.addElement(G.BestIndividual);
                    int i;
                    // Each step starts from the last entry of vB, so with expected width 8 and w2
                    // = 2 the candidates have widths 9 and then 10.
                    for (i = 1; i <= w2; i++) {
                        Individual CurrentBest = (Individual) vB.lastElement();
                        
                        //extend rightside
                        Individual LeftSideBest = new Individual(Sequences.number, CurrentBest.Width + 1);
                        // This candidate keeps each site's start and gains one base at the right
                        // end; sequences without a site stay at 0.
                        for (int k = 0; k < Sequences.number; k++) {
                            if (CurrentBest.sequence[k] > 0) {
                                LeftSideBest.sequence[k] = CurrentBest.sequence[k];
                                // Starts are 1-based, so the last start that fits is length -
                                // Width + 1; a width-9 window in a 20-base sequence may start at
                                // 12 at most. A site that no longer fits is dropped by setting its
                                // start to 0.
                                if (LeftSideBest.sequence[k] > Sequences.data[k].length() - LeftSideBest.Width + 1) {
                                    LeftSideBest.sequence[k] = 0;
                                } else {
                                    String strTmp = Sequences.data[k].substring(LeftSideBest.sequence[k] - 1, LeftSideBest.sequence[k] - 1 + LeftSideBest.Width);
                                    // A window that reaches into a masked region, from an earlier
                                    // motif, is dropped as well.
                                    if (strTmp.indexOf(MaskSymbol) >= 0) {
                                        LeftSideBest.sequence[k] = 0;
                                    }
                                }
                            } else {
                                LeftSideBest.sequence[k] = 0;
                            }
                        }
                        // Extra sites are copied with their offset and sequence index, and they
                        // receive the wider substring only when it fits and holds no mask symbol;
                        // the others are left out of the new list.
                        for (int k = 0; k < CurrentBest.additionalBidingSites.size(); k++) {
                            BindingSite b = new BindingSite(0, 0, "");
                            b.Offset = ((BindingSite) CurrentBest.additionalBidingSites.get(k)).Offset;
                            b.SequenceIndex = ((BindingSite) CurrentBest.additionalBidingSites.get(k)).SequenceIndex;
                            if (b.Offset <= Sequences.data[b.SequenceIndex].length() - LeftSideBest.Width + 1) {
                                b.bs = Sequences.data[b.SequenceIndex].substring(b.Offset - 1, b.Offset - 1 + LeftSideBest.Width);
                                if (b.bs.indexOf(MaskSymbol) < 0) {
                                    LeftSideBest.additionalBidingSites.addElement(b); // Add to LeftSideBest.additionalBidingSites.size
                                }
                            }
                        }
                        G.Width = LeftSideBest.Width;
                        G.s_score(LeftSideBest);
                        G.globalFitness(LeftSideBest);
                        G.calFit(LeftSideBest);
                        
                        // Extend left side
                        Individual RightSideBest = new Individual(Sequences.number, CurrentBest.Width + 1);
                        // This candidate moves each start one base left, so the new window ends
                        // where the old one ended and gains a base at the left.
                        for (int k = 0; k < Sequences.number; k++) {
                            if (CurrentBest.sequence[k] > 0) {
                                RightSideBest.sequence[k] = CurrentBest.sequence[k] - 1;
                                // A site that started at 1 cannot move left and is dropped.
                                if (RightSideBest.sequence[k] <= 0) {
                                    RightSideBest.sequence[k] = 0;
                                } else {
                                    String strTmp = Sequences.data[k].substring(RightSideBest.sequence[k] - 1, RightSideBest.sequence[k] - 1 + RightSideBest.Width);
                                    if (strTmp.indexOf(MaskSymbol) >= 0) {
                                        RightSideBest.sequence[k] = 0;
                                    }
                                }
                            } else {
                                RightSideBest.sequence[k] = 0;
                            }
                        }
                        for (int k = 0; k < CurrentBest.additionalBidingSites.size(); k++) {
                            BindingSite b = new BindingSite(0, 0, "");
                            b.Offset = ((BindingSite) CurrentBest.additionalBidingSites.get(k)).Offset - 1;
                            b.SequenceIndex = ((BindingSite) CurrentBest.additionalBidingSites.get(k)).SequenceIndex;
                            // An extra site at offset 1 would move to 0, so it is left out.
                            if (b.Offset > 0) {
                                b.bs = Sequences.data[b.SequenceIndex].substring(b.Offset - 1, b.Offset - 1 + RightSideBest.Width);
                                if (b.bs.indexOf(MaskSymbol) < 0) {
                                    RightSideBest.additionalBidingSites.addElement(b);
                                }
                            }
                        }
                        G.Width = RightSideBest.Width;
                        G.s_score(RightSideBest);
                        G.globalFitness(RightSideBest);
                        G.calFit(RightSideBest);
                        
                        // Ties and cases where the right-anchored candidate is not strictly better
                        // go to LeftSideBest, but only if it still has at least one site;
                        // otherwise RightSideBest is appended even if it has none.
                        if (!(RightSideBest.globalFitness > LeftSideBest.globalFitness) && LeftSideBest.motifCount >= 1) {
                            vB.addElement(LeftSideBest);
                        } else {
                            vB.addElement(RightSideBest);
                        }
                    }
                    // Shrinking starts again from the best individual at the expected width
                    G.Width = G.BestIndividual.Width;
                    G.s_score(G.BestIndividual);
                    G.globalFitness(G.BestIndividual);
                    G.calFit(G.BestIndividual);
                    // vB[w2+1] holds the expected-width best again, and shrink steps follow it, so
                    // for widths 6, 8 and 10 vB holds widths 8, 9, 10, 8, 7, 6.
                    vB.addElement(G.BestIndividual);
                    // Each shrink step starts from the last entry of vB and narrows it by one
                    // base, down to minWidth.
                    for (i = 1; i <= w1; i++) {
                        Individual CurrentBest = (Individual) vB.lastElement();
                        
                        // Shrink right side
                        Individual t1l = new Individual(Sequences.number, CurrentBest.Width - 1);
                        // This candidate keeps each start and drops the last base; the narrower
                        // window lies inside the old site, so no length or mask check is made
                        // here.
                        for (int k = 0; k < Sequences.number; k++) {
                            if (CurrentBest.sequence[k] > 0) {
                                t1l.sequence[k] = CurrentBest.sequence[k];
                            } else {
                                t1l.sequence[k] = 0;
                            }
                        }
                        // Extra sites keep their offset and take the narrower substring; none are
                        // dropped when shrinking.
                        for (int k = 0; k < CurrentBest.additionalBidingSites.size(); k++) {
                            BindingSite b = new BindingSite(0, 0, "");
                            b.Offset = ((BindingSite) CurrentBest.additionalBidingSites.get(k)).Offset;
                            b.SequenceIndex = ((BindingSite) CurrentBest.additionalBidingSites.get(k)).SequenceIndex;
                            b.bs = Sequences.data[b.SequenceIndex].substring(b.Offset - 1, b.Offset - 1 + t1l.Width);
                            t1l.additionalBidingSites.addElement(b);
                        }
                        G.Width = t1l.Width;
                        G.s_score(t1l);
                        G.globalFitness(t1l);
                        G.calFit(t1l);
                        
                        // Shrink left side
                        Individual t1r = new Individual(Sequences.number, CurrentBest.Width - 1);
                        for (int k = 0; k < Sequences.number; k++) {
                            if (CurrentBest.sequence[k] > 0) {
                                // This candidate moves each start one base right, dropping the
                                // first base of the old site.
                                t1r.sequence[k] = CurrentBest.sequence[k] + 1;
                            } else {
                                t1r.sequence[k] = 0;
                            }
                        }
                        for (int k = 0; k < CurrentBest.additionalBidingSites.size(); k++) {
                            BindingSite b = new BindingSite(0, 0, "");
                            b.Offset = ((BindingSite) CurrentBest.additionalBidingSites.get(k)).Offset + 1;
                            b.SequenceIndex = ((BindingSite) CurrentBest.additionalBidingSites.get(k)).SequenceIndex;
                            b.bs = Sequences.data[b.SequenceIndex].substring(b.Offset - 1, b.Offset - 1 + t1r.Width);
                            t1r.additionalBidingSites.addElement(b);
                        }
                        G.Width = t1r.Width;
                        G.s_score(t1r);
                        G.globalFitness(t1r);
                        G.calFit(t1r);
                        
                        // Ties go to t1l, the candidate that keeps the original start.
                        if (t1r.globalFitness > t1l.globalFitness) {
                            vB.addElement(t1r);
                        } else {
                            vB.addElement(t1l);
                        }
                    }
                    // Reads the shrink entries from the end of vB backwards, so widths print in
                    // ascending order, 6 then 7 for the example widths.
                    for (i = 1; i <= w1; i++) {
                        Individual tt = (Individual) vB.get(vB.size() - i);
                        tt.output(Sequences, tt.Width, System.out);
                    }
                    // Then prints vB[0] to vB[w2], the expected width and its extensions, so the
                    // width series ends at maxWidth with the expected width printed once.
                    for (i = 0; i <= w2; i++) {
                        Individual tt = (Individual) vB.get(i);
                        tt.output(Sequences, tt.Width, System.out);
                    }
                    
                    // Step 2.6 outputs
                    Date d2 = new Date();
                    // Elapsed whole seconds split into h:mm:ss; 3725 seconds gives 1 hour, 125
                    // seconds left, 2 minutes and 5 seconds, printed as 1:02:05.
                    long t1l = (d2.getTime() - d1.getTime()) / 1000;
                    int hours = (int) Math.floor(t1l / 3600);
                    long t2l = t1l - hours * 3600;
                    int mins = (int) Math.floor(t2l / 60);
                    int sec = (int) (t2l - mins * 60);
                    System.out.print("Done! It took: " + hours + ":");
                    if (mins > 9) {
                        System.out.print(mins + ":");
                    } else {
                        System.out.print("0" + mins + ":");
                    }
                    if (sec > 9) {
                        System.out.println(sec);
                    } else {
                        System.out.println("0" + sec);
                    }

                    // Picks the entry with the highest global fitness among those with sites,
                    // across all widths; vB[0] is the starting pick and has sites whenever this
                    // branch runs.
                    Individual tt = (Individual) vB.get(0);
                    for (i = 1; i < vB.size(); i++) {
                        Individual tmp = (Individual) vB.get(i);
                        if (tmp.globalFitness > tt.globalFitness && tmp.motifCount > 0) {
                            tt = tmp;
                        }
                    }
                    // The same result goes to the console and then to the file; the file overload
                    // also takes the two-strand flag.
                    tt.optimOutput(Sequences, tt.Width, System.out);
                    tt.optimOutput(Sequences, tt.Width, dos, bTwoStrandSearch);
                    
                    // If need to report the details
                    if (OutputDetails == true) {
                        // Detailed results write every width in ascending order twice, once with
                        // each output overload; the second overload also receives the motif number
                        // m.
                        dos.writeBytes("\n----Detailed Results----\n");
                        dos.writeBytes("\nSearch from width=" + minWidth + " to " + maxWidth + ", with Expected width=" + expectedWidth + "\n");
                        for (j = 1; j <= w1; j++) {
                            Individual ttt = (Individual) vB.get(vB.size() - j);
                            ttt.output(Sequences, dos, bTwoStrandSearch);
                        }
                        for (j = 0; j <= w2; j++) {
                            Individual ttt = (Individual) vB.get(j);
                            ttt.output(Sequences, dos, bTwoStrandSearch);
                        }
                        for (j = 1; j <= w1; j++) {
                            Individual ttt = (Individual) vB.get(vB.size() - j);
                            ttt.output(Sequences, m, dos, bTwoStrandSearch);
                        }
                        for (j = 0; j <= w2; j++) {
                            Individual ttt = (Individual) vB.get(j);
                            ttt.output(Sequences, m, dos, bTwoStrandSearch);
                        }
                    }

                    // Records the reported motif.
                    vMotifs.addElement(tt);

                    // Step 2.7 Mask the sites within found motif to avoid being pick again
                    for (j = 0; j < tt.sequence.length; j++) {
                        // Only sequences where the reported motif has a site are masked, and j
                        // indexes tt.sequence and Sequences.data together.
                        if (tt.sequence[j] > 0) {
                            char[] cdata = Sequences.data[j].toCharArray();
                            // The middle of the site is masked, skipping OverlappingLength bases
                            // at each end; with width 8 and overlap 1, offsets 1 to 6 of the site
                            // become the mask symbol.
                            for (int k = OverlappingLength; k < tt.Width - OverlappingLength; k++) {
                                cdata[tt.sequence[j] - 1 + k] = MaskSymbol;
                            }
                            // The masked copy replaces the stored string, so the next motif's
                            // Group and the extension checks, which reject windows holding the
                            // mask symbol, both see it.
                            Sequences.data[j] = new String(cdata);
                        }
                    }
                    // Extra sites of the reported motif are masked with the same overlap rule.
                    for (j = 0; j < tt.additionalBidingSites.size(); j++) {
                        BindingSite bs = (BindingSite) tt.additionalBidingSites.get(j);
                        char[] cdata = Sequences.data[bs.SequenceIndex].toCharArray();
                        for (int k = OverlappingLength; k < tt.Width - OverlappingLength; k++) {
                            cdata[bs.Offset - 1 + k] = MaskSymbol;
                        }
                        Sequences.data[bs.SequenceIndex] = new String(cdata);
                    }
                } // else: motif found
            } // for m

            // Reached only when every motif pass completes without an exception.
            dos.close();
        } catch (Exception e) {
            // Any exception from reading, searching or writing is printed here, and main then
            // returns.
            String s = e.toString();
            System.out.println(s);
        }
    }
}
