package motif;

/*
  wewnetrzna reprezentacja wiazania; zawiera
   indeks sekwencji,
   ofset wiazania w sekwencji
   oraz ciag znakow bedacy domniemanym wiazaniem
*/
public class BindingSite {
    public int SequenceIndex; //indeks sekwencji
    public int Offset;        //ofset wiazania
    public String bs;         //ciag znakow
 
    //konstruktor tworzacy wiazanie
    public BindingSite(int SeqInd, int Off, String bind) {
        SequenceIndex = SeqInd;
        Offset = Off;
        // Stores a copy of bind; a null bind throws NullPointerException.
        bs = new String(bind);
    }
}
