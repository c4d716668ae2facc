/*
 * Checks the password helpers. A hash computed again with the stored hash as its seed matches only
 * for the same password. Two random hashes from one seed differ. A generated password holds
 * exactly the requested numbers of letters, digits and symbols.
 */
package com.lanrilia.framework.utils.cryptography;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;

import org.junit.jupiter.api.Test;

class PasswordUtilsTest {

    @Test
    void hashVerifiesOnlyTheSamePassword() {
        String hash = PasswordUtils.generatePasswordHash(PasswordUtils.generateSeed(), "s3cret");

        // The stored hash serves as the seed when a password is checked.
        assertEquals(hash, PasswordUtils.generatePasswordHash(hash, "s3cret"));
        assertNotEquals(hash, PasswordUtils.generatePasswordHash(hash, "wrong"));
    }

    @Test
    void randomHashDiffersEachCall() {
        String seed = PasswordUtils.generateSeed();

        assertNotEquals(PasswordUtils.generateRandomHash(seed), PasswordUtils.generateRandomHash(seed));
    }

    @Test
    void randomPasswordHasTheAskedCounts() {
        // As the assertions below read them, the arguments are a total length of 12, then 8
        // letters, 3 digits and 1 symbol from the set counted below. Since 8 + 3 + 1 is 12, no
        // other characters can appear.
        String password = PasswordUtils.generateRandomTextPassword(12, 8, 3, 1);

        assertEquals(12, password.length());
        assertEquals(8, password.chars().filter(Character::isLetter).count());
        assertEquals(3, password.chars().filter(Character::isDigit).count());
        assertEquals(1, password.chars().filter(c -> "@$#!".indexOf(c) >= 0).count());
    }
}
