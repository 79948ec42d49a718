/*
 * Calls the classes directly instead of through main: builds AllSequences, evolves or scores a
 * Group, and checks the formats of Group.output, Individual.output and optimOutput, the
 * reverse-complement extension, IUPAC consensus codes and Functions values. readFasta, EXAMPLE and
 * captured come from MotifFindingTest.
 */
package motif;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/* The public output calls that main does not make, and the rules the jobs rest on. */
public class RulesTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    static AllSequences sequences(String... data) {
        AllSequences all = new AllSequences(data.length);
        for (int i = 0; i < data.length; i++) {
            // Ids are "id" plus the index: id0, id1 and so on.
            all.Add(data[i], "id" + i);
        }
        return all;
    }

    @Test
    public void otherOutputCallsWriteTheBestSites() throws Exception {
        AllSequences all = sequences(MotifFindingTest.readFasta(MotifFindingTest.EXAMPLE).values().toArray(new String[0]));
        Group group = new Group(all, 50, 8, 8, 0.001, '#');
        for (int i = 0; i < 20; i++) {
            group.evolv();
        }
        Individual best = group.BestIndividual;
        int sites = 0;
        // Each entry is a record's 1-based site start, 0 meaning no site, so counting positive
        // entries gives the number of sites.
        for (int p : best.sequence) {
            sites += p > 0 ? 1 : 0;
        }
        assertTrue(sites > 0);

        File file = tmp.newFile("group.txt");
        RandomAccessFile raf = new RandomAccessFile(file, "rw");
        group.output(raf);
        raf.close();
        List<String> written = Files.readAllLines(file.toPath());

        String[] printed = MotifFindingTest.captured(() -> best.output(all, 8)).split("\n");

        assertEquals("---GA Search Result----", written.get(1));
        // The file has five lines before the site lines, one line for each site.
        assertEquals(5 + sites, written.size());
        // The console gets one line for each site plus a final "Local fn:" line.
        assertEquals(sites + 1, printed.length);
        for (int h = 0, line = 0; h < all.number; h++) {
            if (best.sequence[h] > 0) {
                // A 1-based start p and width 8 give substring(p - 1, p + 7).
                String site = all.data[h].substring(best.sequence[h] - 1, best.sequence[h] + 7);
                assertEquals(site + "\t" + all.id[h] + "\t" + best.sequence[h], written.get(5 + line));
                assertEquals(site + " " + all.id[h] + " " + best.sequence[h], printed[line]);
                line++;
            }
        }
        assertTrue(printed[sites].startsWith("Local fn:"));
    }

    @Test
    public void reverseComplementaryExtension() {
        AllSequences all = sequences("ACG", "acgtN", "");
        all.ReverseComplementaryExtension('#');
        // Each record becomes itself, the mask symbol, then its reverse complement; an empty
        // record becomes the mask alone.
        assertEquals("ACG#CGT", all.data[0]);
        // Lowercase stays lowercase, and the N comes out as the mask symbol in the reverse part.
        assertEquals("acgtN##acgt", all.data[1]);
        assertEquals("#", all.data[2]);
    }

    @Test
    public void consensusCodesAndTheirReverseComplement() {
        // Ten sites, one column each: A with 10% T; A/T; C/G; A/C; A/C/G; all four; lowercase g.
        String[] columns = {"AAAAAAAAAT", "AAAAATTTTT", "CCCCCGGGGG", "AAAAACCCCC", "AAAACCCGGG", "AAACCCGGTT",
                "gggggggggg"};
        String[] data = new String[10];
        // Each column string runs across the ten sites, so site s takes character s of every
        // column.
        for (int s = 0; s < 10; s++) {
            StringBuilder site = new StringBuilder();
            for (String column : columns) {
                site.append(column.charAt(s));
            }
            data[s] = site.toString();
        }
        Group group = new Group(sequences(data), 0, columns.length, columns.length, 0.001, '#');
        Individual ind = new Individual(10, columns.length);
        // Every site starts at position 1, making each whole record a site.
        java.util.Arrays.fill(ind.sequence, 1);
        group.s_score(ind);
        // 90% A with 10% T is still A; the lowercase codes mark two-base (w, s, m) and three-base
        // (v) mixes; all four bases give N, and lowercase g counts as G.
        assertEquals("AwsmvNG", new String(ind.IUPAC));
        // The reverse complement reverses the codes and complements each one: A becomes T, m
        // becomes k, v becomes b.
        assertEquals("CNbkswT", new String(ind.rcIUPAC));
        assertEquals(10, ind.motifCount);

        // With no site in any record every position is N.
        ind.sequence = new int[10];
        group.s_score(ind);
        assertEquals("NNNNNNN", new String(ind.IUPAC));
    }

    @Test
    public void functionsOnKnownValues() {
        assertEquals(0.0, Functions.lnfgamma(1), 1e-12);
        assertEquals(0.0, Functions.lnfgamma(2), 1e-12);
        // Gamma(1) = Gamma(2) = 1, Gamma(0.5) = sqrt(pi), and Gamma(10) = 9! = 362880.
        assertEquals(Math.log(Math.sqrt(Math.PI)), Functions.lnfgamma(0.5), 1e-12);
        assertEquals(Math.log(362880), Functions.lnfgamma(10), 1e-12);
        // 0.01 goes through fifteen steps of the shift loop; 1000 uses the series directly, with a
        // looser tolerance for its larger value.
        assertEquals(4.599479878042022, Functions.lnfgamma(0.01), 1e-12);
        assertEquals(5905.220423209181, Functions.lnfgamma(1000), 1e-9);
        // B(2,3) = 1!·2!/4! = 2/24 = 1/12.
        assertEquals(Math.log(1.0 / 12), Functions.lnfbeta(2, 3), 1e-12);
        assertEquals(1.0, Functions.factorial(0), 0);
        assertEquals(3628800.0, Functions.factorial(10), 0);
    }

    @Test
    public void startsPastTheFirstHalfPrintAsMinusStrand() throws Exception {
        AllSequences all = sequences("ACG");
        all.ReverseComplementaryExtension('#');
        Individual ind = new Individual(1, 2);
        // "ACG" extended is "ACG#CGT"; start 5 is the "CG" at the start of the reverse part "CGT",
        // printed as -1 when the flag is true.
        ind.sequence[0] = 5;
        ind.additionalBidingSites.addElement(new BindingSite(0, 2, "CG"));
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ind.optimOutput(all, 2, new DataOutputStream(bytes), true);
        assertTrue(bytes.toString().endsWith(">id0\t-1\nCG\n>id0\t+2\nCG\n"));

        bytes.reset();
        ind.optimOutput(all, 2, new DataOutputStream(bytes), false);
        // With the flag false the same start prints unchanged as +5.
        assertTrue(bytes.toString().endsWith(">id0\t+5\nCG\n>id0\t+2\nCG\n"));
    }
}
