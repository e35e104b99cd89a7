/*
 * Checks the versions provider's output. At process start it logs exactly one versions table under
 * the tag "Versions". Its helpers format the version and commit cells. The table rows are matched
 * with regexes that allow for the padding between columns.
 */
package com.lanmezo.extras;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import app.start.AppHost;

import com.lanmezo.extras.versions.UniversalVersionsProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.List;

/** The declared provider, created as at process start, logs the versions table. */
@RunWith(RobolectricTestRunner.class)
public class VersionsTest {

    @Test
    public void startLogsTheVersionsTable() throws Exception {
        AppHost.startProcess();
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("Versions");
        assertEquals(1, logs.size());
        String table = logs.get(0).msg;
        // The table is passed as the assertion message so that a failing check prints all of it.
        assertTrue(table, table.contains("| Lanmezo "));
        assertTrue(table, table.matches("(?s).*\\| Version \\(VERSION_NAME\\) +\\| 4\\.4\\.0 +\\| 4\\.4\\.0-mucl-b02c6b9 +\\| 4\\.4\\.0 +\\|.*"));
        assertTrue(table, table.matches("(?s).*\\| Code \\(VERSION_CODE\\) +\\| 40400 +\\| 40400000 +\\| 40400 +\\|.*"));
        assertTrue(table, table.contains("#312c1eb"));
        // No cell may print a missing value as the text null.
        assertTrue(table, !table.contains("null"));
    }

    @Test
    public void versionAndCommitCells() {
        // The build number appears in parentheses after the version, except a build of "0", which
        // is left out.
        assertEquals("1.2 (7)", UniversalVersionsProvider.versionWithBuild("1.2", "7"));
        assertEquals("1.2", UniversalVersionsProvider.versionWithBuild("1.2", "0"));
        // A null version yields null whatever the build.
        assertNull(UniversalVersionsProvider.versionWithBuild(null, "7"));
        assertEquals("", UniversalVersionsProvider.prefixHash(""));
    }
}
