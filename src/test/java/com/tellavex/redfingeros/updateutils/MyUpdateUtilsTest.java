/*
 * Checks that MyUpdateUtils.isNewer is true only when the offered versionCode is above the
 * installed one, and false for a null offer.
 */
package com.tellavex.redfingeros.updateutils;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.xuexiang.xupdate.entity.CustomResult;

import org.junit.Test;

public class MyUpdateUtilsTest {

    @Test
    public void onlyAHigherVersionCodeIsNewer() {
        CustomResult.UpdateInfo offered = new CustomResult().new UpdateInfo();
        offered.versionCode = 3;
        assertTrue(MyUpdateUtils.isNewer(offered, 2));
        assertFalse(MyUpdateUtils.isNewer(offered, 3));
        assertFalse(MyUpdateUtils.isNewer(null, 0));
    }
}
