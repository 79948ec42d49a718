package motif;

public class AllSequences {
    public String data[];
    public String[] id;
    public int number = 0;

    /*
       celem klasy jest przechowywanie sekwencji ulozonych w tablicy
       dodatkowo implementowana jest tutaj metoda odpowiedzialna za dobudowanie
       komplementarnych regionow do istniejacych sekwencji
    */

    public AllSequences(int esize) {
        // Capacity is fixed at esize and Add never grows the arrays, so adding more than esize
        // sequences throws ArrayIndexOutOfBoundsException.
        data = new String[esize];
        id = new String[esize];
    }

    public double consensusThreshold = 0.5;

    /* dodanie sekwencji wraz z z jej identyfikatorem */
    public void Add(String s, String ID) {
        data[number] = s;
        id[number] = ID;
        number++;
    }

    /**
     * Leaves id[number] null, so the output methods print "null" as the identifier of this
     * sequence.
     */
    public void Add(String s) {
        data[number] = s;
        number++;
    }

    /**
     * Replaces each sequence of length L with itself, then sc, then its reverse complement, giving
     * length 2L+1; e.g. "ACG" becomes "ACG" + sc + "CGT". Characters other than ACGT or acgt
     * become sc in the second half. A second call extends the already extended strings again.
     */
    public void ReverseComplementaryExtension(char sc) {
        char[] newchararray;
        char c;

        // iterujemy w petli po dostepnych sekwencjach
        for (int i = 0; i < number; i++) {
            // tworzymy nowa tablice
            newchararray = new char[data[i].length() * 2 + 1];

            // iterujemy w petli wewnatrz sekwencji
            for (int j = 0; j < data[i].length(); j++) {
                c = data[i].charAt(j);

                // dokonujemy komplementacji
                switch (c) {
                    case 'A':
                        c = 'T';
                        break;
                    case 'T':
                        c = 'A';
                        break;
                    case 'G':
                        c = 'C';
                        break;
                    case 'C':
                        c = 'G';
                        break;
                    case 'a':
                        c = 't';
                        break;
                    case 't':
                        c = 'a';
                        break;
                    case 'g':
                        c = 'c';
                        break;
                    case 'c':
                        c = 'g';
                        break;
                    default:
                        c = sc;
                }

                // przepisujemy sekwencje do nowej tablicy
                newchararray[j] = data[i].charAt(j);

                // dogenerujemy dopelnienie do sekwencji
                newchararray[(data[i].length() * 2) - j] = c;
            }

            // Index L sits between the two halves; since j=0 was written to index 2L, the
            // complement half comes out reversed.
            newchararray[data[i].length()] = sc;
            data[i] = String.valueOf(newchararray);
        }
    }
}
