package motif;

/*
 * Special functions used by Group.globalFitness: the logarithms of the gamma and beta
 * functions and the factorial.
 */
public class Functions {

    /**
     * Natural logarithm of the gamma function for x > 0. The recurrence
     * lnGamma(x) = lnGamma(x + 1) - ln(x) moves x up to at least 15, where the Stirling series
     * is accurate to about 1e-13.
     */
    public static double lnfgamma(double x) {
        double shift = 0.0;
        while (x < 15.0) {
            shift += Math.log(x);
            x += 1.0;
        }
        double x2 = x * x;
        double series = (1.0 / 12.0 - (1.0 / 360.0 - (1.0 / 1260.0 - 1.0 / (1680.0 * x2)) / x2) / x2) / x;
        return (x - 0.5) * Math.log(x) - x + 0.5 * Math.log(2.0 * Math.PI) + series - shift;
    }

    /* natural logarithm of the beta function: lnB(a,b) = lnGamma(a) + lnGamma(b) - lnGamma(a+b) */
    public static double lnfbeta(double a, double b) {
        return lnfgamma(a) + lnfgamma(b) - lnfgamma(a + b);
    }

    /* n! as a double; 0! and 1! are 1 */
    public static double factorial(int n) {
        double result = 1.0;
        for (int i = 2; i <= n; i++) {
            result *= i;
        }
        return result;
    }
}
