/*
 * Exercises byte, string and reflection helpers with fixed inputs and checks their exact outputs.
 * The reflection case depends on the fixture classes in ScanFixtures, so changing those classes
 * changes what the lookups must return.
 */
package com.lanrilia.framework.utils.tools;

import static org.assertj.core.api.Assertions.assertThat;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.lang.reflect.Field;

import org.junit.jupiter.api.Test;

import com.phoenixsoftware.scan.ScanFixtures.Animal;
import com.phoenixsoftware.scan.ScanFixtures.Dog;
import com.phoenixsoftware.scan.ScanFixtures.Scanned;

class ToolsTest {

    @Test
    void hexStringsAndDump() {
        // Mixed-case hex is accepted, and each pair becomes one signed byte: 7F is 127, FF wraps
        // to -1 and 80 to -128. The reverse call writes upper case.
        byte[] bytes = ByteUtils.hexStringToBytes("007Fff80");
        assertArrayEquals(new byte[] {0, 127, -1, -128}, bytes);
        assertEquals("007FFF80", ByteUtils.bytesToHexString(bytes));

        byte[] twenty = new byte[20];
        for (int i = 0; i < twenty.length; i++) {
            twenty[i] = (byte) i;
        }
        // Each line holds sixteen bytes behind a hex offset and " : ", with a space after every
        // byte, so 20 bytes give one full line and a four-byte tail.
        assertThat(ByteUtils.hexDump(twenty)).containsExactly(
                "0000 : 00 01 02 03 04 05 06 07 08 09 0A 0B 0C 0D 0E 0F ",
                "0010 : 10 11 12 13 ");
        // Past 32767 bytes; the address keeps four digits.
        assertThat(ByteUtils.hexDump(new byte[40000])).hasSize(2500).last().asString().startsWith("9C30 : 00 ");
    }

    @Test
    void canonizeAndTransliterate() {
        // Case is folded, accents are dropped, the double space is collapsed and the trailing "!!"
        // is removed.
        assertEquals("eleve cafe", StringUtils.canonize("Élève  Café!!"));
        assertEquals("Creme brulee", StringUtils.transliterate("Crème brûlée"));
        // Only adjacent repeats are merged, so the two separate runs of a both stay.
        assertEquals("aba", StringUtils.removeDuplicateChars("aabbba"));
        assertNull(StringUtils.transliterate(null));
        assertNull(StringUtils.transliterateAndRemoveDuplicateChars(null));
    }

    @Test
    void reflectionLookups() {
        // Fields declared on the class come before those of its superclass.
        assertThat(ReflectionUtil.getAllDeclaredFields(Dog.class)).extracting(Field::getName).containsExactly("legs", "name");
        assertThat(ReflectionUtil.findSubTypesOf(Animal.class)).containsExactly(Dog.class);
        // With false only the directly annotated class matches; with true its subclass Dog is
        // found too, although Scanned is not marked as inherited.
        assertThat(ReflectionUtil.findAnnotatedClasses(Scanned.class, false)).containsExactly(Animal.class);
        assertThat(ReflectionUtil.findAnnotatedClasses(Scanned.class, true)).containsExactlyInAnyOrder(Animal.class, Dog.class);
    }
}
