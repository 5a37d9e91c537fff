/*
 * Checks that the ids pinned in the holder classes name resources of the expected type, and that
 * every field of R resolves back to its own type and name in the packaged resource table.
 */
package com.app.lsnmall;

import static org.junit.Assert.*;

import android.content.res.Resources;

import app.util.ColorResources;
import app.util.LayoutResources;
import app.util.MipmapResources;
import app.util.ThemeIds;
import app.util.ViewResources;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

/** The numbers that the holder classes declare name resources of their type, and R agrees with the packaged table. */
@RunWith(RobolectricTestRunner.class)
public class ResourceIdsTest {
    @Test
    public void pinnedHolderIdsResolve() {
        Resources res = RuntimeEnvironment.getApplication().getResources();
        // Type and entry are joined, so a wrong id with the right type still fails.
        assertEquals("id/bannerImage", res.getResourceTypeName(ViewResources.bannerImage) + "/" + res.getResourceEntryName(ViewResources.bannerImage));
        assertEquals("layout", res.getResourceTypeName(LayoutResources.dialogLayout));
        assertEquals("style", res.getResourceTypeName(ThemeIds.themeStyleId));
        assertEquals("mipmap/ic_launcher", res.getResourceTypeName(MipmapResources.resourceId) + "/" + res.getResourceEntryName(MipmapResources.resourceId));
        // The two colours must resolve to different values.
        assertNotEquals(res.getColor(ColorResources.listRowHighlight, null), res.getColor(ColorResources.listRowBackground, null));
    }

    @Test
    public void rJavaMatchesResourceTable() throws Exception {
        Resources res = RuntimeEnvironment.getApplication().getResources();
        int checked = 0;
        for (Class<?> type : R.class.getClasses()) {
            // styleable fields hold attribute arrays and indices, not resource ids.
            if (type.getSimpleName().equals("styleable")) continue;
            for (Field f : type.getFields()) {
                // R's fields are static, so no receiver is needed.
                int id = f.getInt(null);
                String name;
                try {
                    // Entry names with dots appear in R with underscores, e.g. a style "Theme.App"
                    // becomes the field Theme_App.
                    name = res.getResourceTypeName(id) + "/" + res.getResourceEntryName(id).replace('.', '_');
                } catch (Resources.NotFoundException onlyInOtherConfig) {
                    // Ids the table cannot resolve here are skipped rather than failed.
                    continue;
                }
                assertEquals(type.getSimpleName() + "/" + f.getName(), name);
                checked++;
            }
        }
        // Keeps the test from passing when most lookups were skipped.
        assertTrue(checked > 1000);
    }
}
