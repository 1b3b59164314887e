/*
 * Tests IDCardValidate.validate_effective on 18-character numbers. Three valid numbers are
 * accepted, one of them with a lower-case x. Each rejected number breaks one part: the check
 * character, the birth date, the length, or a digit position.
 */
package com.example.adsmartcommunity.rules;

import com.example.adsmartcommunity.Tools.IDCardValidate;

import org.junit.Test;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class IDCardValidateTest {

    @Test
    public void acceptsOnlyEighteenCharactersWithARealBirthDateAndTheRightCheckCharacter() {
        assertTrue(IDCardValidate.validate_effective("440305199211301614"));
        assertTrue("check character X", IDCardValidate.validate_effective("11010519491231002X"));
        assertTrue("a lower-case x", IDCardValidate.validate_effective("11010519491231002x"));

        // Each of these three changes only the last character of a number accepted above, so only
        // the check character can make them fail.
        assertFalse("wrong check digit", IDCardValidate.validate_effective("440305199211301615"));
        assertFalse("X where 4 is due", IDCardValidate.validate_effective("44030519921130161X"));
        assertFalse("digit where X is due", IDCardValidate.validate_effective("110105194912310020"));

        // Characters 7 to 14 are the birth date as yyyyMMdd. These three keep that shape but give
        // 1999-02-30, month 13 of 1992, and 2050.
        assertFalse("30 February", IDCardValidate.validate_effective("440305199902301234"));
        assertFalse("month 13", IDCardValidate.validate_effective("440305199213301618"));
        assertFalse("born in the future", IDCardValidate.validate_effective("440305205011301618"));

        // One character dropped, one added, the 15-digit form, then 18 characters with a letter at
        // position 17 instead of at the end.
        assertFalse("17 characters", IDCardValidate.validate_effective("44030519921130161"));
        assertFalse("19 characters", IDCardValidate.validate_effective("4403051992113016140"));
        assertFalse("old 15-digit number", IDCardValidate.validate_effective("440305921130161"));
        assertFalse("a letter inside", IDCardValidate.validate_effective("4403051992113016A4"));
    }
}
