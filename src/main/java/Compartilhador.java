/**
 * Passes the first four command-line arguments to CompartilhadorTela.getInstance.
 */
public class Compartilhador
{
    public static void main(String args[]) {
        CompartilhadorTela.getInstance(args[0], args[1], 
                                       args[2], args[3]);
    }
}
