package motif;

import java.io.DataOutputStream;
import java.io.PrintStream;
import java.text.DecimalFormat;
import java.util.Vector;

/*  klasa opisujaca pojedyncza jednostke tj. potencjalny motyw  */

public class Individual {

    /**
     * One entry per input sequence: a 1-based start position in As.data, or 0 (or less) when that
     * sequence contributes no site.
     */
    public int sequence[];         // pozycje sekwencji
    public double fitness;         // funkcja dopasowania (local)
    public double globalFitness;   // (global)   
    public double relativeEntropy; // entropia wzgledna (Relative Entropy)
    public int motifCount = 0;     // liczba znalezionych motywow - wiazan
    /**
     * Raw Vector; every output method casts its elements to BindingSite, so adding any other type
     * makes them throw ClassCastException.
     */
    public Vector additionalBidingSites = new Vector(); //rozszerzenie liczby wiazan

    public double spec[][];        // tablica czesciotliwosci
    public double CountsSpec[][];  // tablica liczbowej reprezentacji wystapien 
    public double Frequency[][];   // tablica czesctosci wystapien  
    public char IUPAC[];           // macierz motywu w formacie kodu IUPAC
    public char rcIUPAC[];         // komplementarna macierz motywu w formacie kodu IUPAC

    public int As = 0;             // liczba wystapien A 
    public int Ts = 0;             // liczba wystapien T 
    public int Cs = 0;             // liczba wystapien C 
    public int Gs = 0;             // liczba wystapien G
 
    public int Width;              // dlugosc podciagu   

    //konstruktor o parametrach : liczba sekwencji oraz dlugosc motywu
    public Individual(int ES, int w) {
        sequence = new int[ES];
        // Each profile has one row per motif position and four columns.
        spec = new double[w][4];
        CountsSpec = new double[w][4];
        Frequency = new double[w][4];
        IUPAC = new char[w];
        rcIUPAC = new char[w];
        Width = w;

    }

   /*
   metoda zwracajaca wyjscie na ekran tj. na standardowe wyjscie systemu
   zawiera ona ciagi sekwencji prawdopodobnych wiazan dla motywu i ich pozycje
   wraz falka inforamcja o czastkowej wartosci funkcji dopasowania motywu,
   laczna wartosc funkcji dopasowania, liczbie znalezionych wiazan,
   oraz metryke odchylenia od macierzy
   */
    public void output(AllSequences As, int width) {
        // Cuts sites with the width argument, not the Width field. A start p gives the substring
        // from p-1 of length width, which throws if it runs past the sequence end. Relative
        // entropy is printed divided by width, an average per motif column.
        String s;
        String id;
        // obslugujemy wszystkie sekwencje wejsciowe
        for (int h = 0; h < sequence.length; h++) {
            if (sequence[h] > 0) {
                id = As.id[h];
                s = As.data[h].substring(sequence[h] - 1, sequence[h] - 1 + width);
                // wypisz identyfikator na ekranie systemowym
                System.out.println(s + " " + id + " " + sequence[h]);

            }
        }

        BindingSite bd;

        // obslugujemy wiazania zewnetrzne (doklejone)
        for (int h = 0; h < additionalBidingSites.size(); h++) {
            bd = (BindingSite) additionalBidingSites.get(h);
            s = bd.bs;
            id = As.id[bd.SequenceIndex];
            // wypisz identyfikator na ekranie systemowym
            System.out.println(s + " " + id + " " + bd.Offset);
        }

        // wypisz informacje na ekranie systemowym
        System.out.println("Local fn:" + fitness + " Global fn: " + globalFitness + " Counts: " + motifCount + "(" + additionalBidingSites.size() + ")" + " rE: " + (relativeEntropy/width));
    }

  /*
   metoda zapisujaca do strumienia bajtowego skrocony opis motywu:
   szerokosc, wartosc funkcji dopasowania, liczbe wiazan,
   entropie wzgledna oraz motyw w formacie kodu IUPAC
   */
    public void output(AllSequences As,DataOutputStream out,boolean complementary) {

        // '#' drops trailing zeros, so 2.50 prints as 2.5; the PrintStream methods use ".00" and
        // always keep two decimals.
        DecimalFormat df2 = new DecimalFormat("######.##");

        // writeBytes keeps only the low byte of each char. Any exception is only printed to
        // standard output, so the line may be left half written.
        try {

            out.writeBytes("Width " + Width + "; MotifScore " + df2.format(globalFitness) + "; Sites " + motifCount + "; RelativeEntropy " + df2.format(relativeEntropy/Width) + "; ");

            for (int h = 0; h < Width; h++) {
                out.writeBytes(String.valueOf(IUPAC[h]));
            }

            out.writeBytes("\n");

        } catch (Exception e) {
            //jakies tam bledy wystapily zatem tutaj zostana wypisane
            String err = e.toString();
            System.out.println(err);
        }

    }

  /*
   dodatkowo ta metoda zawiera wypisywanie informacji o tym, czy wiazanie
   jest komplementarne i w ktorym miejscu zostalo zaproponowane
   i dodatkowo przesyla informacje o wszystkich znalezionych wiazaniach 
   wijacych sie wokol konkatenowalnych zakoncen
   
   */
    public void output(AllSequences As,int filenumber,DataOutputStream out,boolean complementary) {

        DecimalFormat df2 = new DecimalFormat("######.##");

        String s;
        String id;
       
        try {

            out.writeBytes("\n" + "----GA Search Result----" + "\n");

            // A blank line comes before the header and another after the IUPAC motif.
            out.writeBytes("\n"+"Motif "+filenumber+" Width:" + Width + " MotifScore:" + df2.format(globalFitness) + " Sites:" + motifCount + " Relative Entropy:" + df2.format(relativeEntropy/Width) + " ");
            for (int h = 0; h < Width; h++) {
                out.writeBytes(String.valueOf(IUPAC[h]));
            }
            out.writeBytes("\n\n");

            for (int h = 0; h < sequence.length; h++) {
                if (sequence[h] > 0) {
                    id = As.id[h];
                    String str = As.data[h].substring(sequence[h] - 1, sequence[h] - 1 + Width);

                    if (complementary) {
                        // For a sequence extended to length 2L+1 this is L. A start past L lies in
                        // the reverse-complement half and is reported as minus strand, counted
                        // within that half; e.g. L=3 and start 5 prints -1.
                        int half2 = (As.data[h].length() - 1) / 2;
                        if (sequence[h] > half2) {
                            // Each site header is ">" and the id, then a tab, then a strand sign
                            // with the position; the site string follows on its own line.
                            out.writeBytes(">" + id + "	-" + (sequence[h] - half2 - 1) + "\n");
                        } else {
                            out.writeBytes(">" + id + "	+" + sequence[h] + "\n");
                        }
                    } else {
                        out.writeBytes(">" + id + "	+" + sequence[h] + "\n");
                    }

                    out.writeBytes(str + "\n");

                }
            }

            BindingSite bs;
         
            for (int h = 0; h < additionalBidingSites.size(); h++) {
                bs = (BindingSite) additionalBidingSites.get(h);
                s = bs.bs;
                id = As.id[bs.SequenceIndex];

                if (complementary) {
                        int half2 = (As.data[bs.SequenceIndex].length() - 1) / 2;
                        // Extra sites follow the same strand rule as sequence, so Offset has to be
                        // the same kind of 1-based start.
                        if (bs.Offset> half2) {
                            out.writeBytes(">" + id + "	-" + (bs.Offset- half2 - 1) + "\n");
                        } else {
                            out.writeBytes(">" + id + "	+" + bs.Offset + "\n");
                        }
                    } else {
                        out.writeBytes(">" + id + "	+" + bs.Offset + "\n");
                    }

                out.writeBytes(s + "\n");
            }

          out.writeBytes("\n");

        } catch (Exception e) {
            String err = e.toString();
            System.out.println(err);
        }

    }

  /*
   metoda zwracajaca wynik operatora GA-AlignACE z wykorzystoaniem kanalu 
   strumieniowego PrintStream; metoda wypisujaca postac skrocona
   */
    public void output(AllSequences As,int width, PrintStream out) {

        DecimalFormat df = new DecimalFormat("######.00");

        try {
           
            // Uses the width argument for both the entropy average and the IUPAC length, so IUPAC
            // must hold at least width entries.
            out.print("Width " + width + ";" + "\t" + "MotifScore " + df.format(globalFitness) + ";" + "\t" + "Sites " + motifCount + ";" + "\t" + "RelativeEntropy " + df.format(relativeEntropy/width)+";"+"\t");

            for (int h = 0; h < width; h++) {
                out.print(IUPAC[h]);
            }

            out.print("\n");

        } catch (Exception e) {
            String err = e.toString();
            System.out.println(err);
        }

    }

  /*
    postac skrocona pozwalajaca zapamietac 'nature' komplementowania sie ciagu
    */
    public void optimOutput(AllSequences As, int width, PrintStream out) {

        DecimalFormat df = new DecimalFormat("######.00");
        try {

            // Prints the motif and its complement joined by '/'; both IUPAC and rcIUPAC must hold
            // at least width entries.
            out.print("\nOptimal motif: ");

            for (int h = 0; h < width; h++) {
                out.print(IUPAC[h]);

            }
            out.print("/");

            for (int h = 0; h < width; h++) {
                out.print(rcIUPAC[h]);
            }
            out.print("\n" + "Width " + width + "; " + "Sites " + motifCount + ";" + " MotifScore " + df.format(globalFitness) + ";" + " RelativeEntropy "+ (df.format(relativeEntropy/width)));
            out.print("\n");

        } catch (Exception e) {
            String err = e.toString();
            System.out.println(err);
        }

    }

  /*
   metoda zwracajaca zoptymalizowany wynik operatora GA-AlignACE przesylany
   strumieniowo do plolow bitowych
   */
    public void optimOutput(AllSequences As, int width, DataOutputStream out, boolean complementary) {

        DecimalFormat df = new DecimalFormat("######.00");
        try {
            // No line break before the motif, so the first character follows whatever the stream
            // already holds.
            for (int h = 0; h < width; h++) {
                out.writeBytes(String.valueOf(IUPAC[h]));
            }

            out.writeBytes("/");

            for (int h = 0; h < width; h++) {
                out.writeBytes(String.valueOf(rcIUPAC[h]));
            }

            out.writeBytes("\n" + "Width " + width + "; " + "Sites " + motifCount + ";" + " MotifScore " + df.format(globalFitness) + ";" + " RelativeEntropy "+(df.format(relativeEntropy/width))+"\n\n");

            for (int h = 0; h < sequence.length; h++) {
                if (sequence[h] > 0) {
                    String id = As.id[h];
                    // The header uses the width argument, but sites are cut with the Width field,
                    // so the two can differ.
                    String str = As.data[h].substring(sequence[h] - 1, sequence[h] - 1 + Width);

                    if (complementary) {
                        int half2 = (As.data[h].length() - 1) / 2;
                        if (sequence[h] > half2) {
                            out.writeBytes(">" + id + "	-" + (sequence[h] - half2 - 1) + "\n");
                        } else {
                            out.writeBytes(">" + id + "	+" + sequence[h] + "\n");
                        }
                    } else {
                        out.writeBytes(">" + id + "	+" + sequence[h] + "\n");
                    }

                    out.writeBytes(str + "\n");

                }
            }

            BindingSite bs;
            String s;
            String id;
            for (int h = 0; h < additionalBidingSites.size(); h++) {
                bs = (BindingSite) additionalBidingSites.get(h);
                s = bs.bs;
                id = As.id[bs.SequenceIndex];

                if (complementary) {
                        int half2 = (As.data[bs.SequenceIndex].length() - 1) / 2;
                        if (bs.Offset> half2) {
                            out.writeBytes(">" + id + "	-" + (bs.Offset- half2 - 1) + "\n");
                        } else {
                            out.writeBytes(">" + id + "	+" + bs.Offset + "\n");
                        }
                    } else {
                        out.writeBytes(">" + id + "	+" + bs.Offset + "\n");
                    }
                out.writeBytes(s + "\n");
            }

        } catch (Exception e) {
            // Output stops at the first failing write; sites already written stay in the stream.
            String err = e.toString();
            System.out.println(err);
        }

    }

}
