/*
 * Checks that the ZVT13 constructor refuses the password "12a456", which holds a letter, by
 * throwing ZVTException with the message asserted below.
 */
package de.zallerio.zvt13;

import de.zallerio.zvt13.Exceptions.ZVTException;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

class ZVT13Test {

    @Test
    void constructorRefusesANonNumericPassword() {
        ZVTException e = assertThrows(ZVTException.class, () -> new ZVT13("localhost", 20007, "12a456", 24, 60000, false));
        assertEquals("Passwort ist nicht numerisch!", e.getMessage());
    }
}
