/*
 * Command-line entry point that creates an MsExcelHelper and calls its testGenerarReporte once.
 */
package pe.gob.pelmerio.helper.test;

import pe.gob.pelmerio.helper.MsExcelHelper;

public class Test {

    public Test() {
        super();
    }

    public static void main(String[] args) {
        new Test();

        MsExcelHelper er = new MsExcelHelper();
        er.testGenerarReporte();

    }
    
}
