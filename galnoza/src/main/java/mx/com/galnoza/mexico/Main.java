/*
 * Entry point: names and initialises the ConnPoleo thread, exits with status -1 if init throws,
 * and otherwise starts it.
 */
package mx.com.galnoza.mexico;

public class Main {
    public static void main(String args[])
    {
        ConnPoleo poleador;
        poleador=new ConnPoleo();
        poleador.setName("POOLING-Principal");
        try
        {
            poleador.init();
        }catch (Exception e) {
            System.out.println("Error al inicializar la aplicaci\u00f3n: "+e.getMessage());
            e.printStackTrace();
            System.exit(-1);
        }
        poleador.start();
    }
}
