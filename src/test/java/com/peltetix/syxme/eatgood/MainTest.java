package com.peltetix.syxme.eatgood;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class MainTest extends AppTest {
    @Test
    public void startLoadsTheMenuIntoTheSpinners() throws Exception {
        Main main = startMain();
        assertEquals(4, main.spinner_category.getCount());
    }
}
