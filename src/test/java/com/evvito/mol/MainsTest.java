/*
 * Runs each main with System.out redirected and compares what it prints. PropertiesBean's output
 * is checked against the application name read from /data/first/first.properties, and HashUtils's
 * against three fixed MD5 strings, one per line.
 */
package com.evvito.mol;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.evvito.mol.common.PropertiesBean;
import com.evvito.mol.utils.HashUtils;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.PrintStream;
import java.util.Properties;

import org.junit.jupiter.api.Test;

/**
 * What the two mains, PropertiesBean and HashUtils, print.
 */
class MainsTest {

    /**
     * Swaps System.out for a UTF-8 buffer while main runs and restores it in finally, so a
     * throwing main does not leave the output captured. The result is trimmed, so a trailing line
     * break does not count.
     */
    private static String printedBy(Runnable main) throws Exception {
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        PrintStream stdout = System.out;
        System.setOut(new PrintStream(printed, true, "UTF-8"));
        try {
            main.run();
        } finally {
            System.setOut(stdout);
        }
        return printed.toString("UTF-8").trim();
    }

    @Test
    void propertiesBeanPrintsTheApplicationName() throws Exception {
        Properties first = new Properties();
        try (FileInputStream in = new FileInputStream("/data/first/first.properties")) {
            first.load(in);
        }
        assertEquals("name[" + first.getProperty("spring.application.name") + "]",
                printedBy(() -> PropertiesBean.main(new String[0])));
    }

    @Test
    void hashUtilsPrintsItsSampleMd5Values() throws Exception {
        // \R splits on any line break, so the check holds for both \n and \r\n endings.
        assertArrayEquals(new String[] { "848058ac9778ee59dbbb57969c1b19b5", "36472e4549ac9ebd2e06128e5ac34d60",
                "f8a922be3c0093e468fb658d4fa7125b" }, printedBy(() -> HashUtils.main(new String[0])).split("\\R"));
    }
}
