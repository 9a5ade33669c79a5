/*
 * Console entry point that prints a banner, then creates a Bezahldialog and calls its run()
 * directly; declared exceptions propagate out of main.
 */
package de.zallerio.zvt13;

import de.zallerio.zvt13.Exceptions.ZVTException;

import java.io.IOException;
import java.net.UnknownHostException;

public class ZVTTest2 {

    public static void main(String[] args) throws ZVTException, InterruptedException, UnknownHostException, IOException {

        System.out.println("======== Beispielsoft ZVT13 ========");

         Bezahldialog dialog = new Bezahldialog();
       dialog.run();

    }

}
