/*
 * Runs a genetic search for a word of length Width shared by a set of DNA sequences, where each
 * Individual holds one 1-based window start per sequence and 0 means that sequence has no site.
 * The constructor counts background base frequencies and the number of windows, then seeds a
 * random population scored by calFit. evolv recombines, selects and mutates individuals and then
 * records the best one in BestIndividual. adjust, shift and pwmScan refine only BestIndividual, so
 * they need evolv (through showStatus) to have run first. Scores combine the site count against
 * TotalPossibleSites with per-column relative entropy against the background frequencies Pa to Pg.
 */
package motif;

import java.io.RandomAccessFile;
import java.util.Random;
import java.util.Vector;

/*
 * Its job in this program is to generate the individuals, call the fitness calculations, do crossover, mutation and return the status 
 * of the whole group 
*/
public class Group {
  
  
  public Vector individuals =  new Vector();// the population of Individual objects
  //It is defined in AllSequences class, the main purpose of using it is that it can give us the sequences and its number (length if necessary).
  public AllSequences allSequences;
  /**
   * Per generation, each sequence of each individual has its site redrawn with this probability in
   * mutate.
   */
  public double MutateRate = 0.001;
  public int GroupSize;
  public int Width;
  public int expectedWidth;
  
  /**
   * No window containing this character is ever chosen as a site, whether by seeding, mutation,
   * adjust, shift or regionScan.
   */
  public char	MaskSymbol='N';
  /**
   * After the constructor, these hold the fractions of A, T, C and G among all counted bases,
   * ignoring case; other characters are not counted.
   */
  public double Pa=0.0;
  public double Pt=0.0;
  public double Pc=0.0;
  public double Pg=0.0;
  /**
   * Raw base counts, kept so globalFitness can subtract the bases inside the motif from the
   * background.
   */
  public double PA=0.0;
  public double PT=0.0;
  public double PC=0.0;
  public double PG=0.0;

  /**
   * Pseudocount added to each base in every column, so no column probability is zero and the
   * logarithms stay finite.
   */
  public double smoothFactor = 0.01;

  /**
   * Placeholder values; showStatus overwrites all three on each call.
   */
  double LowestFitness=100;
  double HighestFitness=-100;
  double AvgFitness=10000;
  
  /**
   * Null until showStatus first runs; output, adjust, shift, s_score callers and pwmScan all
   * dereference it.
   */
  public Individual BestIndividual;
  public Individual WorstIndividual;
  /**
   * Set by adjust and shift to report whether their last call raised BestIndividual's fitness.
   */
  public boolean AdjustmentImproved=false;
  public boolean ShiftmentImproved=false;
  
  /**
   * Denominator of the expected site frequency in every fitness formula.
   */
  public double TotalPossibleSites=0.0;
  
  public Group(AllSequences allSequences,int grpSize,int width,int expectedWidth,double MutRate,char MaskSymbol)
  {
	this.MaskSymbol=MaskSymbol;
	
    this.allSequences = allSequences;
    this.GroupSize = grpSize;
    this.Width = width;
    this.expectedWidth=expectedWidth;
    this.MutateRate = MutRate;
    Random rnd = new Random();
    try
    {
      int i;
      for(i = 0; i < allSequences.number ; i++)
      {
    	// This adds the count of window starts per sequence. For example, a length of 100 with
    	// Width 8 gives 93, and a sequence shorter than Width gives 0.
    	TotalPossibleSites+=Math.max(allSequences.data[i].length()-Width+1, 0);
    	
        int j;
        for(j = 0; j < allSequences.data[i].length(); j++)
        {
          switch(allSequences.data[i].charAt(j))
          {
            case 'A':
              Pa++;
              break;
            case 'G':
              Pg++;
              break;
            case 'C':
              Pc++;
              break;
            case 'T':
              Pt++;
              break;
            case 'a':
              Pa++;
              break;
            case 'g':
              Pg++;
              break;
            case 'c':
              Pc++;
              break;
            case 't':
              Pt++;
              break;
          }
        }
      }
      // If the sequences hold no A, C, G or T, tot is 0 and the four frequencies become NaN.
      double tot = Pa + Pt + Pc + Pg;
      PA = Pa;
      PT = Pt;
      PC = Pc;
      PG = Pg;
      Pa = Pa / tot;
      Pt = Pt / tot;
      Pc = Pc / tot;
      Pg = Pg / tot;
      // Each new individual gets one random site per sequence, then is scored before it joins the
      // population.
      for(i = 0; i < grpSize; i++)
      {
        Individual ind = new Individual(allSequences.number, Width);
        int j;
        for(j = 0; j < allSequences.number; j++)
        {
          // A sequence shorter than Width has no window, so seed is taken as 0 and its site is 0.
          int seed = Math.max(allSequences.data[j].length() - Width + 1, 0);
          int site;
          boolean ok;
          // site 0 means no motif in this sequence; otherwise the word must not contain the mask symbol
          while(true)
          {
            // Draws from 0 to seed inclusive; with seed 93 the values are 0 through 93, where 0
            // picks no site and 93 is the last full window.
            site = rnd.nextInt(seed + 1);
            if(site == 0)
              ok = true;
            else
              ok = allSequences.data[j].substring(site - 1, (site - 1) + Width).indexOf(MaskSymbol) < 0;
            if(ok)
              break;
          }

          ind.sequence[j] = site;
        }

        calFit(ind);

        individuals.addElement(ind);
      }

    }
    catch(Exception ex)
    {
      // Any exception is printed and swallowed, so the population may be only partly built.
      String msg = ex.toString();
      System.out.println(msg);
    }
  }

  /**
   * Builds the column profile of an individual's primary sites only, ignoring
   * additionalBidingSites: log-odds scores in bits, raw counts, plain frequencies and a consensus
   * string with its reverse complement. pwmScan calls it on BestIndividual before scanning.
   */
  public void s_score(Individual ind)
  {
    double prior1=smoothFactor,prior2=smoothFactor,prior3=smoothFactor,prior4=smoothFactor;
    ind.motifCount = 0;
	int j;
	for(j = 0; j < allSequences.number; j++)
	{
		if(ind.sequence[j] > 0)
			ind.motifCount++;
	}
		
    ind.As = 0;
    ind.Ts = 0;
    ind.Cs = 0;
    ind.Gs = 0;
    ind.relativeEntropy = 0.0;
    int i;
    for(i = 0; i < Width; i++)
    {
      double As = 0.0;
      double Ts = 0.0;
      double Cs = 0.0;
      double Gs = 0.0;
      for(j = 0; j < allSequences.number; j++)
      {
        int site = ind.sequence[j];
        if(site > 0)
          switch(allSequences.data[j].charAt((site - 1 + i)))
          {
          case 'A':
            As++;
            break;

          case 'G':
            Gs++;
            break;

          case 'C':
            Cs++;
            break;

          case 'T':
            Ts++;
            break;

          case 'a':
            As++;
            break;

          case 'g':
            Gs++;
            break;

          case 'c':
            Cs++;
            break;

          case 't':
            Ts++;
            break;
          }
      }

      ind.As += As;
      ind.Ts += Ts;
      ind.Cs += Cs;
      ind.Gs += Gs;
      // Pseudocounted probability; for example As = 3, others 0 and smoothFactor 0.01 give 3.01 /
      // 3.04, about 0.990.
      double tmpPa = (As+prior1) / (As + Ts + Cs + Gs+4.0*prior1);
      double tmpPt = (Ts+prior2) / (As + Ts + Cs + Gs+4.0*prior1);
      double tmpPc = (Cs+prior3) / (As + Ts + Cs + Gs+4.0*prior1);
      double tmpPg = (Gs+prior4) / (As + Ts + Cs + Gs+4.0*prior1);
      
      // Log base 2 of the column probability over the background frequency, so positive values
      // mark bases enriched in the motif.
      ind.spec[i][0] = Math.log(tmpPa / Pa) / Math.log(2);
      ind.spec[i][1] = Math.log(tmpPt / Pt) / Math.log(2);
      ind.spec[i][2] = Math.log(tmpPc / Pc) / Math.log(2);
      ind.spec[i][3] = Math.log(tmpPg / Pg) / Math.log(2);

      ind.CountsSpec[i][0] = As;
      ind.CountsSpec[i][1] = Ts;
      ind.CountsSpec[i][2] = Cs;
      ind.CountsSpec[i][3] = Gs;

      // No pseudocount here; if no sequence has a site the division is 0/0, every comparison below
      // is false and the column becomes 'N'.
      ind.Frequency[i][0] = As / (As + Ts + Cs + Gs);
      ind.Frequency[i][1] = Ts / (As + Ts + Cs + Gs);
      ind.Frequency[i][2] = Cs / (As + Ts + Cs + Gs);
      ind.Frequency[i][3] = Gs / (As + Ts + Cs + Gs);
      // A base counts as present in a column when at least 20% of the sites show it there; the set
      // of present bases picks the letter.
      int pg1 = 0, pg2 = 0, pg3 = 0, pg4 = 0;
      if(ind.Frequency[i][0] >= 0.2)
        pg1 = 1;
      else
        pg1 = 0;
      if(ind.Frequency[i][1] >= 0.2)
        pg2 = 1;
      else
        pg2 = 0;
      if(ind.Frequency[i][2] >= 0.2)
        pg3 = 1;
      else
        pg3 = 0;
      if(ind.Frequency[i][3] >= 0.2)
        pg4 = 1;
      else
        pg4 = 0;
      	// The complement letter goes to the mirrored position Width - i - 1, so rcIUPAC reads as
      	// the reverse complement; with Width 8, column 0 fills slot 7.
      	if(pg1 != 0 && pg2 == 0 && pg3 == 0 && pg4 == 0)
    	{
      		ind.IUPAC[i] = 'A';
      		ind.rcIUPAC[Width - i - 1] = 'T';
    	} else
      if(pg1 == 0 && pg2 != 0 && pg3 == 0 && pg4 == 0)
      {
        ind.IUPAC[i] = 'T';
        ind.rcIUPAC[Width - i - 1] = 'A';
      } else
      if(pg1 == 0 && pg2 == 0 && pg3 != 0 && pg4 == 0)
      {
      	ind.IUPAC[i] = 'C';
      	ind.rcIUPAC[Width - i - 1] = 'G';
	  } else
      if(pg1 == 0 && pg2 == 0 && pg3 == 0 && pg4 != 0)
      {
      	ind.IUPAC[i] = 'G';
      	ind.rcIUPAC[Width - i - 1] = 'C';
	  } else
      	if(pg1 != 0 && pg2 != 0 && pg3 == 0 && pg4 == 0)
      	{
      		ind.IUPAC[i] = 'w';
      		ind.rcIUPAC[Width - i - 1] = 'w';
      	} else
      		if(pg1 != 0 && pg2 == 0 && pg3 != 0 && pg4 == 0)
      		{
      			ind.IUPAC[i] = 'm';
      			ind.rcIUPAC[Width - i - 1] = 'k';
      		} else
      			if(pg1 != 0 && pg2 == 0 && pg3 == 0 && pg4 != 0)
      			{
      				ind.IUPAC[i] = 'r';
      				ind.rcIUPAC[Width - i - 1] = 'y';
      			} else
      				if(pg1 == 0 && pg2 != 0 && pg3 != 0 && pg4 == 0)
      				{
      					ind.IUPAC[i] = 'y';
      					ind.rcIUPAC[Width - i - 1] = 'r';
      				} else
      					if(pg1 == 0 && pg2 != 0 && pg3 == 0 && pg4 != 0)
      					{
      						ind.IUPAC[i] = 'k';
      						ind.rcIUPAC[Width - i - 1] = 'm';
      					} else
      						if(pg1 == 0 && pg2 == 0 && pg3 != 0 && pg4 != 0)
      						{
      							ind.IUPAC[i] = 's';
      							ind.rcIUPAC[Width - i - 1] = 's';
      						} else
      							if(pg1 == 0 && pg2 != 0 && pg3 != 0 && pg4 != 0)
      							{
      								ind.IUPAC[i] = 'b';
      								ind.rcIUPAC[Width - i - 1] = 'v';
      							} else
      								if(pg1 != 0 && pg2 == 0 && pg3 != 0 && pg4 != 0)
      								{
      									ind.IUPAC[i] = 'v';
      									ind.rcIUPAC[Width - i - 1] = 'b';
      								} else
      									if(pg1 != 0 && pg2 != 0 && pg3 == 0 && pg4 != 0)
      									{
      										ind.IUPAC[i] = 'd';
      										ind.rcIUPAC[Width - i - 1] = 'h';
      									} else
      										if(pg1 != 0 && pg2 != 0 && pg3 != 0 && pg4 == 0)
      										{
      											ind.IUPAC[i] = 'h';
      											ind.rcIUPAC[Width - i - 1] = 'd';
      										} else
      										{
      											ind.IUPAC[i] = 'N';
      											ind.rcIUPAC[Width - i - 1] = 'N';
      										}
  	}
  }
  
  /**
   * Computes an alternative log score from the beta term on the site count, a width term and
   * per-column gamma terms over the observed counts. It reads ind.As through ind.Gs without
   * resetting them, so calFit or s_score must have run on ind first.
   */
  public void globalFitness(Individual ind)
  {
    double prior1=smoothFactor,prior2=smoothFactor,prior3=smoothFactor,prior4=smoothFactor;
    ind.motifCount = 0;
	int j;
	for(j = 0; j < allSequences.number; j++)
	{
		if(ind.sequence[j] > 0)
			ind.motifCount++;
	}

	// Extra binding sites count as sites here, unlike in s_score.
	ind.motifCount+=ind.additionalBidingSites.size();
	
	// The beta term is taken on sites found versus windows left over, for example 10 and 990 with
	// 1000 windows.
	double lnfbeta=Functions.lnfbeta(ind.motifCount,TotalPossibleSites-ind.motifCount);
	
	
	
	// Width times ln(expectedWidth), with ind.Width rather than the group's Width.
	double lnOmega=ind.Width*Math.log(expectedWidth);
	
	double lnfactor=lnOmega+Math.log(Functions.factorial(ind.Width));
	
	
	double Factor2=4.0*prior1;
	// Subtracts, for each column, the gamma term of total count plus the summed pseudocounts,
	// offset by that of the pseudocounts alone.
	lnfactor=lnfactor-ind.Width*(Functions.lnfgamma(ind.motifCount+Factor2)-
	                          Functions.lnfgamma(Factor2));
	
    
    //since lnΠΓ(Nuik+rui)=ΣlnΓ(Nuik+rui), so we just sum up.
	double Fitness2=0.0;
	

	
	// Background is rebuilt from bases outside the motif: the total count minus the bases counted
	// inside its columns.
	double PAT=PA+PT+PC+PG-ind.As-ind.Ts-ind.Cs-ind.Gs;
	double tempPA=(PA-ind.As)/PAT;
	double tempPT=(PT-ind.Ts)/PAT;
	double tempPC=(PC-ind.Cs)/PAT;
	double tempPG=(PG-ind.Gs)/PAT;
	
	
    int i;
    for(i = 0; i < Width; i++)
    {
      double As = 0.0;
      double Ts = 0.0;
      double Cs = 0.0;
      double Gs = 0.0;
      for(j = 0; j < allSequences.number; j++)
      {
        int site = ind.sequence[j];
        if(site > 0)
          switch(allSequences.data[j].charAt((site - 1 + i)))
          {
          case 'A':
            As++;
            break;

          case 'G':
            Gs++;
            break;

          case 'C':
            Cs++;
            break;

          case 'T':
            Ts++;
            break;

          case 'a':
            As++;
            break;

          case 'g':
            Gs++;
            break;

          case 'c':
            Cs++;
            break;

          case 't':
            Ts++;
            break;
          }
      }
    
      // Column i of every extra binding site's stored word is counted alongside the primary sites.
      for(j=0;j<ind.additionalBidingSites.size();j++ )
      {
          switch(((BindingSite)ind.additionalBidingSites.get(j)).bs.charAt(i))
          {
		  case 'A':
		    As++;
		    break;
		
		  case 'G':
		    Gs++;
		    break;
		
		  case 'C':
		    Cs++;
		    break;
		
		  case 'T':
		    Ts++;
		    break;
		
		  case 'a':
		    As++;
		    break;
		
		  case 'g':
		    Gs++;
		    break;
		
		  case 'c':
		    Cs++;
		    break;
		
		  case 't':
		    Ts++;
		    break;
          }
      }      
      // Per column: gamma terms of each pseudocounted base count, minus that count times the log
      // of its background share.
      Fitness2+=Functions.lnfgamma(As+prior1)-Functions.lnfgamma(prior1)-As*Math.log(tempPA)+Functions.lnfgamma(Ts+prior2)-Functions.lnfgamma(prior2)-Ts*Math.log(tempPT)+Functions.lnfgamma(Cs+prior3)-Functions.lnfgamma(prior3)-Cs*Math.log(tempPC)+Functions.lnfgamma(Gs+prior4)-Functions.lnfgamma(prior4)-Gs*Math.log(tempPG);

    }
    
    ind.globalFitness=lnfbeta+lnfactor+Fitness2;
  }  
  
  
  /**
   * Scores an individual and refreshes its motifCount, base totals and relativeEntropy. The score
   * is n times (log2(n / (T - n)) + summed column entropy), with n sites including extra binding
   * sites and T windows. With T = 1000, n = 10 and 12 bits of entropy, it is 10 × (−6.63 + 12) ≈
   * 53.7.
   */
  public void calFit(Individual ind)
  {
	double prior3=smoothFactor,prior1=smoothFactor,prior2=smoothFactor,prior4=smoothFactor;
    ind.motifCount = 0;
	int j;
	for(j = 0; j < allSequences.number; j++)
	{
		if(ind.sequence[j] > 0)
			ind.motifCount++;
	}
	
	ind.motifCount+=ind.additionalBidingSites.size();
		
    ind.As = 0;
    ind.Ts = 0;
    ind.Cs = 0;
    ind.Gs = 0;
    ind.relativeEntropy = 0.0;
    int i;
    for(i = 0; i < Width; i++)
    {
      double As = 0.0;
      double Ts = 0.0;
      double Cs = 0.0;
      double Gs = 0.0;
      for(j = 0; j < allSequences.number; j++)
      {
        int site = ind.sequence[j];
        if(site > 0)
          switch(allSequences.data[j].charAt((site - 1 + i)))
          {
          case 'A':
            As++;
            break;

          case 'G':
            Gs++;
            break;

          case 'C':
            Cs++;
            break;

          case 'T':
            Ts++;
            break;

          case 'a':
            As++;
            break;

          case 'g':
            Gs++;
            break;

          case 'c':
            Cs++;
            break;

          case 't':
            Ts++;
            break;
          }
      }

      for(j=0;j<ind.additionalBidingSites.size();j++ )
      {
          switch(((BindingSite)ind.additionalBidingSites.get(j)).bs.charAt(i))
          {
		  case 'A':
		    As++;
		    break;
		
		  case 'G':
		    Gs++;
		    break;
		
		  case 'C':
		    Cs++;
		    break;
		
		  case 'T':
		    Ts++;
		    break;
		
		  case 'a':
		    As++;
		    break;
		
		  case 'g':
		    Gs++;
		    break;
		
		  case 'c':
		    Cs++;
		    break;
		
		  case 't':
		    Ts++;
		    break;
          }
      }      

      ind.As += As;
      ind.Ts += Ts;
      ind.Cs += Cs;
      ind.Gs += Gs;
      double tmpPa = (As+prior1) / (As + Ts + Cs + Gs+4.0*prior1);
      double tmpPt = (Ts+prior2) / (As + Ts + Cs + Gs+4.0*prior1);
      double tmpPc = (Cs+prior3) / (As + Ts + Cs + Gs+4.0*prior1);
      double tmpPg = (Gs+prior4) / (As + Ts + Cs + Gs+4.0*prior1);
      // Relative entropy of the pseudocounted column against the background, in bits.
      ind.relativeEntropy += ((tmpPa * Math.log(tmpPa / Pa) + tmpPt * Math.log(tmpPt / Pt) + tmpPc * Math.log(tmpPc / Pc) + tmpPg * Math.log(tmpPg / Pg)) / Math.log(2D));
    }

	double expectedFrequency=ind.motifCount/TotalPossibleSites;

    
    // With no sites the score is fixed at 0, which avoids log2 of 0.
    if(ind.motifCount > 0)
      ind.fitness = (ind.motifCount) * (Math.log(expectedFrequency/(1.0-expectedFrequency))/Math.log(2D)+ ind.relativeEntropy);
    else
      ind.fitness = 0.0;
  }

  /**
   * Same formula as calFit(Individual) for a bare site array, counting primary sites only; it
   * changes no fields, so adjust and shift can try candidates freely. Starting each count at the
   * pseudocount gives the same probabilities as (count + prior) / (total + 4 prior).
   */
  public double calFit(int sequence[])
  {

  	double prior1=smoothFactor,prior2=smoothFactor,prior3=smoothFactor,prior4=smoothFactor;
  	
  	double relE=0.0;
  	int FrequencyCount=0;
  	int j;
  	for(j = 0; j < allSequences.number; j++)
  	{
  		if(sequence[j] > 0)
  			FrequencyCount++;
  	}
  	int i;
  	for(i = 0; i < Width; i++)
  	{
  		double As = prior1;
  		double Ts = prior2;
  		double Cs = prior3;
  		double Gs = prior4;
  		for(j = 0; j < allSequences.number; j++)
  		{
  			int site = sequence[j];
  			if(site > 0)
  				switch(allSequences.data[j].charAt((site - 1 + i)))
  			{
  				case 'A':
  					As++;
  				break;
				
  				case 'G':
  					Gs++;
  				break;
				
  				case 'C':
  					Cs++;
  				break;
				
  				case 'T':
  					Ts++;
  				break;
				
  				case 'a':
  					As++;
  				break;
				
  				case 'g':
  					Gs++;
  				break;
				
  				case 'c':
  					Cs++;
  				break;
				
  				case 't':
  					Ts++;
  				break;
  			}
  		}
		
  		double tmpPa = (As / (As + Ts + Cs + Gs));
  		double tmpPt = (Ts / (As + Ts + Cs + Gs));
  		double tmpPc = (Cs / (As + Ts + Cs + Gs));
  		double tmpPg = (Gs / (As + Ts + Cs + Gs));
  		
  		relE += ((tmpPa * Math.log(tmpPa / Pa) + tmpPt * Math.log(tmpPt / Pt) + tmpPc * Math.log(tmpPc / Pc) + tmpPg * Math.log(tmpPg / Pg)) / Math.log(2D));
  	}

  	double expectedFrequency=FrequencyCount/TotalPossibleSites;

  	double fitness=0.0;
  	if(FrequencyCount > 0)
  		fitness = (FrequencyCount) * (Math.log(expectedFrequency/(1.0-expectedFrequency))/Math.log(2D)+ relE);
  	else
  		fitness = 0.0;
  	
  	return fitness;
  }  
  
  /**
   * Order matters: showStatus must come last so BestIndividual reflects the mutated population.
   */
  public void evolv()
  {
    crossover();
    mutate();
    showStatus();
  }

  /**
   * Prints each primary site as word, sequence id and 1-based start, then each extra site with its
   * stored offset. The summary line shows relative entropy averaged per column.
   */
  public void output()
  {
    int i;
    for(i = 0; i < allSequences.number; i++)
    {
      if(BestIndividual.sequence[i] > 0)
      {
        String s = allSequences.id[i];
        String k = allSequences.data[i].substring(BestIndividual.sequence[i] - 1, (BestIndividual.sequence[i] - 1) + Width);
        System.out.println(k + " " + s + " " + BestIndividual.sequence[i]);
      }
    }

    int j;
    for(j = 0; j < BestIndividual.additionalBidingSites.size(); j++)
    {
      BindingSite bs = (BindingSite)BestIndividual.additionalBidingSites.get(j);
      String k = bs.bs;
      String id = allSequences.id[bs.SequenceIndex];
      System.out.println(k + " " + id + " " + bs.Offset);
    }

    System.out.println("The best fitness is:" + BestIndividual.fitness + " Counts: " + BestIndividual.motifCount + " rE: " + BestIndividual.relativeEntropy/Width);
  }

  /**
   * Tests whether adding word to BestIndividual's primary sites leaves the calFit-style score no
   * lower; ties return true. Sites already added to additionalBidingSites are not counted, so
   * earlier acceptances do not change later tests.
   */
  private boolean fitnessImproved(String word)
  {
    if(word.length() != Width)
      return false;
    double prior1=smoothFactor,prior2=smoothFactor,prior3=smoothFactor,prior4=smoothFactor;
    // I1: relative entropy of the current sites, I2: relative entropy with the word added
    double I1 = 0.0;
    double I2 = 0.0;
    int j,motifCount=0;
	for(j = 0; j < allSequences.number; j++)
	{
		if(BestIndividual.sequence[j] > 0)
			motifCount++;
	}
	
	// With no primary sites there is no profile to extend, so the word is refused.
	if(motifCount==0)
		return false;
	
    int i;
    for(i = 0; i < Width; i++)
    {
      double As = prior1;
      double Ts = prior2;
      double Cs = prior3;
      double Gs = prior4;
      for(j = 0; j < allSequences.number; j++)
      {
        int site = BestIndividual.sequence[j];
        if(site > 0)
          switch(allSequences.data[j].charAt((site - 1 + i)))
          {
          case 'A':
            As++;
            break;

          case 'G':
            Gs++;
            break;

          case 'C':
            Cs++;
            break;

          case 'T':
            Ts++;
            break;

          case 'a':
            As++;
            break;

          case 'g':
            Gs++;
            break;

          case 'c':
            Cs++;
            break;

          case 't':
            Ts++;
            break;
          }
      }

      double tmpPa = (As / ((As + Ts) + Cs + Gs));
      double tmpPt = (Ts / ((As + Ts) + Cs + Gs));
      double tmpPc = (Cs / ((As + Ts) + Cs + Gs));
      double tmpPg = (Gs / ((As + Ts) + Cs + Gs));
      I1 += (tmpPa * Math.log(tmpPa / Pa) + tmpPt * Math.log(tmpPt / Pt) + tmpPc * Math.log(tmpPc / Pc) + tmpPg * Math.log(tmpPg / Pg)) / Math.log(2D);
      	// The word's base is added only after I1 is taken, so I2 is the same column with n + 1
      	// sites.
      	switch(word.charAt(i))
      	{
	      	case 'A':
	      		As++;
	      	break;
			
	      	case 'G':
	      		Gs++;
	      	break;
			
	      	case 'C':
	      		Cs++;
	      	break;
			
	      	case 'T':
	      		Ts++;
	      	break;
			
	      	case 'a':
	      		As++;
	      	break;
			
	      	case 'g':
	      		Gs++;
	      	break;
			
	      	case 'c':
	      		Cs++;
	      	break;
			
	      	case 't':
	      		Ts++;
	      	break;
      	}
	  
	  double tmpPA = (As / ((As + Ts) + Cs + Gs));
	  double tmpPT = (Ts / ((As + Ts) + Cs + Gs));
	  double tmpPC = (Cs / ((As + Ts) + Cs + Gs));
	  double tmpPG = (Gs / ((As + Ts) + Cs + Gs));
	  I2 += (tmpPA * Math.log(tmpPA / Pa) + tmpPT * Math.log(tmpPT / Pt) + tmpPC * Math.log(tmpPC / Pc) + tmpPG * Math.log(tmpPG / Pg)) / Math.log(2D);
    }

	// Current score with n sites, then the score with n + 1 sites from I2, as in calFit.
	double expectedFrequency=motifCount/TotalPossibleSites;
    double currentFitness=motifCount* (Math.log(expectedFrequency/(1.0-expectedFrequency))/Math.log(2D)+ I1);

    
    expectedFrequency=(motifCount+1)/TotalPossibleSites;

    
    double possibleFitness=(motifCount+1)* (Math.log(expectedFrequency/(1.0-expectedFrequency))/Math.log(2D)+ I2);
    
    if(possibleFitness>=currentFitness)
    	return true;
    else
    	return false;

    
  }

  /**
   * Walks window starts from start towards end, testing one window per call and recursing, so each
   * step adds a stack frame. Accepted words go to BestIndividual's extra sites.
   */
  private void regionScan(int seqID, int start, int end, Individual ind)
  {
    // The window at start must end by end; with Width 8, start 5 needs end of at least 12.
    if((end - start) + 1 < Width)
      return;
    String word = allSequences.data[seqID].substring(start - 1, (start - 1) + Width);
    if(word.indexOf(MaskSymbol) >= 0)
    {
      // A masked window is skipped by moving one position right.
      regionScan(seqID, start + 1, end, ind);
    } else
    {
      if(fitnessImproved(word))
      {
        BindingSite bs = new BindingSite(seqID, start, word);
        BestIndividual.additionalBidingSites.addElement(bs);
        BestIndividual.motifCount++;
        // After an accepted word the scan jumps a full Width, so extra sites in one region never
        // overlap.
        regionScan(seqID, start + Width, end, ind);
      } else
      {
        regionScan(seqID, start + 1, end, ind);
      }
    }
  }
  
  /**
   * For each sequence in turn, finds the window that gives the highest calFit score with the other
   * sites fixed, including having no site. Later sequences see earlier changes, so the pass order
   * affects the result.
   */
  public void adjust()
  {

	double newFitness;
    int newSite;
	
    int oldSite;
    double oldFitness = BestIndividual.fitness;
    int i;
    for(i = 0; i < allSequences.number; i++)
    {
      

      String sequence=allSequences.data[i];
      // Negative for a sequence shorter than Width, in which case the loop below tries no window
      // and only "no site" remains.
      int seed = sequence.length()-Width+1;

      newFitness=0.0;
      newSite = 0;
      oldSite = BestIndividual.sequence[i];
      int j = 0;

      // Scoring with the site cleared first makes "no site" the baseline that any window must
      // beat.
      BestIndividual.sequence[i] =0;
      double bestFitness= calFit(BestIndividual.sequence);
      
      String motifToBeGenerated="";
      
      for(j = 1; j <= seed; j++)
      {
        boolean ok;
        motifToBeGenerated=sequence.substring(j-1,(j-1)+ Width);
        if(motifToBeGenerated.indexOf(MaskSymbol)>=0)
        	ok=false;
        else
        	ok=true;
        
        if(ok)
        {
          BestIndividual.sequence[i] =j;
          newFitness = calFit(BestIndividual.sequence);
          // A strict comparison keeps the earliest of equal scores, and keeps no site when nothing
          // beats it.
          if(bestFitness<newFitness)
          {
            bestFitness=newFitness;
	        newSite = j;
          }
        }
      }
      // Only a changed site triggers a full rescore; otherwise the old site is restored and the
      // stored fitness still applies.
      if(newSite != oldSite)
      {
        BestIndividual.sequence[i] = newSite;
        calFit(BestIndividual);
      } else
      {
        BestIndividual.sequence[i] = oldSite;
      }
    }

    // Compared with the fitness held before the pass, which also counts any extra binding sites.
    if(BestIndividual.fitness>oldFitness)
    	AdjustmentImproved=true;
    else
    	AdjustmentImproved=false;
    
  }
  
  /**
   * Tries moving every primary site by one shared offset, from -(Width - 1) to Width - 1 (15
   * offsets for Width 8). A site that leaves its sequence or lands on a masked window is dropped.
   * The best-scoring offset is applied only when it is nonzero and gains more than 0.0001.
   */
  public void shift()
  {

	  Individual tempInd1 = new Individual(allSequences.number, Width);
    Individual tempInd2 = new Individual(allSequences.number, Width);
    int		usedOffSet=0;

    
    for(int i=0;i<allSequences.number;i++)
    	tempInd2.sequence[i]=BestIndividual.sequence[i];
    // The baseline is BestIndividual's stored fitness, while candidates are scored by
    // calFit(int[]) on primary sites only.
    tempInd2.fitness=BestIndividual.fitness;
    
    for(int thisOffset=-Width+1;thisOffset<Width;thisOffset++)
    {


    	for(int j = 0; j < allSequences.number; j++)
    	{
    		if(BestIndividual.sequence[j] > 0)
    		{
				int	thisSeed=allSequences.data[j].length()-Width+1;
        	
    			// For example, a site at 3 with offset -4 gives -1, which becomes 0 and so no
    			// site.
    			tempInd1.sequence[j]=BestIndividual.sequence[j]+thisOffset;
    			if(tempInd1.sequence[j]<=0||tempInd1.sequence[j]>thisSeed)
    				tempInd1.sequence[j]=0;
    			else
    			{
    				String thisWord=allSequences.data[j].substring(tempInd1.sequence[j]-1,(tempInd1.sequence[j]-1)+Width);
  					if(thisWord.indexOf(MaskSymbol) >= 0)
  						tempInd1.sequence[j]=0;
    			}
    		}
    		else
    			tempInd1.sequence[j]=0;
    	}
  
    	tempInd1.fitness=calFit(tempInd1.sequence);
    	// The strict comparison means a later offset wins only on a higher score, so the earliest
    	// best offset is kept.
    	if(tempInd1.fitness > tempInd2.fitness)
    	{
    		for(int i=0;i<allSequences.number;i++)
    			tempInd2.sequence[i]=tempInd1.sequence[i];
    		tempInd2.fitness=tempInd1.fitness;
    		usedOffSet=thisOffset;
    	}
    }
    
    
    if( (tempInd2.fitness-BestIndividual.fitness)>0.0001&&usedOffSet!=0)
    {
    	for(int i=0;i<allSequences.number;i++)
    		BestIndividual.sequence[i]=tempInd2.sequence[i];
    	calFit(BestIndividual);
    	ShiftmentImproved=true;
    } 
    else
    	ShiftmentImproved=false;
  }
  
  /**
   * Pairs individuals at random without replacement and makes two one-point-crossover children per
   * pair. Parents and children go into a pool that pairwise tournaments halve back. With an odd
   * count, one individual stays unpaired in individuals and survives, so the population size is
   * kept.
   */
  private void crossover()
  {
    Vector p1 =  new Vector();
    Random r = new Random();
    
    while(individuals.size() > 1)
    {
      Individual ind1 = (Individual)individuals.remove(r.nextInt(individuals.size()));
      Individual ind2 = (Individual)individuals.remove(r.nextInt(individuals.size()));
      Individual newInd1 = new Individual(allSequences.number, Width);
      Individual newInd2 = new Individual(allSequences.number, Width);
      // The cut point is drawn from 1 to number-1, so both children take at least one site from
      // each parent.
      int crossPos = r.nextInt(allSequences.number - 1) + 1;
      int i;
      for(i = 0; i < crossPos; i++)
      {
        newInd1.sequence[i] = ind1.sequence[i];
        newInd2.sequence[i] = ind2.sequence[i];
      }

      for(i = crossPos; i < allSequences.number; i++)
      {
        newInd1.sequence[i] = ind2.sequence[i];
        newInd2.sequence[i] = ind1.sequence[i];
      }

      // Children are scored now so the tournament below can compare them.
      calFit(newInd1);
      calFit(newInd2);
      p1.addElement(ind1);
      p1.addElement(ind2);
      p1.addElement(newInd1);
      p1.addElement(newInd2);
    }

    while(p1.size() > 1) 
    {
      Individual ind3 = (Individual)p1.remove(r.nextInt(p1.size()));
      Individual ind4 = (Individual)p1.remove(r.nextInt(p1.size()));
      // Ties go to the second individual drawn.
      if(ind3.fitness > ind4.fitness)
        individuals.addElement(ind3);
      else
        individuals.addElement(ind4);
    }
	
    // GroupSize follows the actual population size after selection.
    GroupSize=individuals.size();
  }

  /**
   * Each site is redrawn uniformly over 0 to the window count with probability MutateRate. A draw
   * landing on a masked window is dropped, leaving the old site. Every individual is rescored,
   * whether or not it changed.
   */
  private void mutate()
  {
    Random rd = new Random();
    Random r2 = new Random();
    
    int i;
    int k =0;
    for(i = 0; i < individuals.size(); i++)
    {
      Individual ind = (Individual)individuals.get(i);
      for(k = 0; k < allSequences.number; k++)
      {
        if(rd.nextFloat() < MutateRate)
        {
          int site;

          // site 0 means no motif in this sequence
          site=r2.nextInt(Math.max(allSequences.data[k].length() - Width + 1, 0)+1);
          // For site 0 the word stays empty, so the mask test passes and the sequence is set to no
          // site.
          String mot="";
          
          if(site>0)
          	mot=allSequences.data[k].substring(site-1,site-1+Width);

          if(mot.indexOf(MaskSymbol) >= 0)
          {
          } else
          	ind.sequence[k] = site;
        }
      }
      calFit(ind);
    }
    GroupSize=individuals.size();
  	
  }

  /**
   * Recomputes lowest, highest and mean fitness in one pass and points BestIndividual at the first
   * individual with the highest score. With an empty population the mean is 0/0, NaN, and
   * BestIndividual is unchanged.
   */
  private void showStatus()
  {
    double sum = 0.0;
    HighestFitness = Double.NEGATIVE_INFINITY;
    LowestFitness=Double.POSITIVE_INFINITY;
    Individual ind;
    for(int i = 0; i < individuals.size(); i++)
    {
      ind = (Individual)individuals.get(i);
      sum += ind.fitness;
      if(ind.fitness < LowestFitness)
        LowestFitness = ind.fitness;
      if(ind.fitness > HighestFitness)
      {
        HighestFitness = ind.fitness;
        BestIndividual = ind;
      }
    }
    AvgFitness = sum / individuals.size();
  }
  /**
   * Builds the profile, then for every sequence with a primary site scans the region right of that
   * site and then the region left of it for extra sites. Finally it rescores BestIndividual with
   * those extra sites included.
   */
  public void pwmScan()
  {
  	s_score(BestIndividual);
  	
  	for(int i=0;i<allSequences.number;i++)
  	{
  		if(BestIndividual.sequence[i]>0)
  		{
  			// The right region starts right after the primary word, so no extra site overlaps it.
  			regionScan(i,BestIndividual.sequence[i]+Width,allSequences.data[i].length(),BestIndividual);
  			// The left region ends just before the primary site, and regionScan only tests windows
  			// that end by then.
  			regionScan(i,1,BestIndividual.sequence[i]-1,BestIndividual);
  		}
  	}
  	calFit(BestIndividual);
  }
  
  /**
   * RandomAccessFile.writeBytes keeps only the low byte of each char. Only primary sites are
   * written; extra binding sites are not. Any exception is printed and not rethrown.
   */
  public void output(RandomAccessFile f)
  {
  	try
  	{
  		f.writeBytes("\n---GA Search Result----\n");
  		f.writeBytes("\nMotif Width:" + Width + " Fitness:" + BestIndividual.fitness + " Counts:" + BestIndividual.motifCount + " Relative Entroy: " + BestIndividual.relativeEntropy/Width + "\n\n");
  		
  		for(int i=0;i<allSequences.number;i++)
  		{
  			if(BestIndividual.sequence[i]>0)
  			{
  				String	id=allSequences.id[i];
  				String	seq=allSequences.data[i].substring(BestIndividual.sequence[i]-1,BestIndividual.sequence[i]-1+Width);
  				f.writeBytes(seq+"\t"+id+"\t"+BestIndividual.sequence[i]+"\n");
  			}
  		}
  	}
  	catch(Exception ex)
  	{
      String msg = ex.toString();
      System.out.println(msg);
    }
  }
}
