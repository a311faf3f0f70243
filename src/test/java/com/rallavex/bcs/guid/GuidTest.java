/*
 * Checks the guid types of com.rallavex.bcs.guid: space, dataset and column guids, whether built
 * by builders or constructors, render as dot-joined parts with the levels of a dataset name joined
 * by '#'. It also checks that a guid is still found in a HashSet after its string form is
 * produced, and that DatasetName.parse picks the class by the number of '#'-separated parts.
 * Missing or empty parts throw IllegalArgumentException, and GuidUtils.parseSourceGuid keeps the
 * first three dotted parts.
 */
package com.rallavex.bcs.guid;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.rallavex.bcs.guid.dataset.DatasetName;
import com.rallavex.bcs.guid.dataset.H1DatasetName;
import com.rallavex.bcs.guid.dataset.H2DatasetName;
import com.rallavex.bcs.guid.dataset.H3DatasetName;
import com.rallavex.bcs.model.util.GuidUtils;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import org.junit.jupiter.api.Test;

/**
 * Guid builders, dataset names and the source guid of com.rallavex.bcs.model.
 */
class GuidTest {

    /**
     * Gives the shared space guid t.w.s as a new instance on each call, so the equality check
     * below compares two distinct objects.
     */
    private static SpaceGuid space() {
        return Guid.newSpaceGuidBuilder().tenantName("t").workspaceName("w").space("s").build();
    }

    @Test
    void guidsGiveTheirDottedFormsAtEachDatasetLevel() {
        assertEquals("t.w.s", space().toGuid());
        assertEquals("t.w.s.tb", Guid.newDatasetGuidBuilder().namespaceGuid(space())
                .datasetName(new H1DatasetName("tb")).build().toGuid());
        DatasetGuid<H2DatasetName> twoLevels = new DatasetGuid<>(space(), new H2DatasetName("db", "tb"));
        assertEquals("t.w.s.db#tb", twoLevels.toGuid());
        assertEquals("t.w.s.db#tb.c", new ColumnGuid<>(twoLevels, "c").toGuid());
        // The column builder takes the tenant, workspace and space directly, without a SpaceGuid
        // built first.
        ColumnGuid<?> column = Guid.newColumnGuidBuilder().tenantName("t").workspaceName("w").space("s")
                .datasetName(new H3DatasetName("db", "sc", "tb")).column("c").build();
        // toString gives the same dotted form that toGuid gives.
        assertEquals("t.w.s.db#sc#tb.c", column.toString());
    }

    @Test
    void aGuidKeepsItsHashAndEqualityOnceItsFormIsBuilt() {
        // The guid goes into the set before toString is first called, so a hash that changed once
        // the string form is built would make contains fail.
        Set<SpaceGuid> spaces = new HashSet<>(Collections.singleton(space()));
        SpaceGuid built = spaces.iterator().next();
        assertEquals("t.w.s", built.toString());
        assertTrue(spaces.contains(built));
        assertEquals(space(), built);
    }

    @Test
    void datasetNamesParseBackAtEachLevel() {
        assertEquals(new H1DatasetName("tb"), DatasetName.parse("tb"));
        DatasetName two = DatasetName.parse("db#tb");
        assertTrue(two instanceof H2DatasetName);
        assertEquals("db", ((H2DatasetName) two).getDbName());
        assertEquals("tb", two.getDatasetName());
        H3DatasetName three = (H3DatasetName) DatasetName.parse("db#sc#tb");
        assertEquals("db#sc#tb", three.getFullName());
        assertEquals("sc", three.getScheme());
        assertEquals("db", three.getDbName());
        // Both empty input and four '#'-separated parts are rejected, so only one to three levels
        // parse.
        assertThrows(IllegalArgumentException.class, () -> DatasetName.parse(""));
        assertThrows(IllegalArgumentException.class, () -> DatasetName.parse("a#b#c#d"));
    }

    @Test
    void missingPartsFailWithTheArgumentError() {
        assertThrows(IllegalArgumentException.class,
                () -> Guid.newSpaceGuidBuilder().tenantName("t").workspaceName("w").build());
        assertThrows(IllegalArgumentException.class, () -> Guid.newDatasetGuidBuilder().namespaceGuid(space()).build());
        // A column builder that has every part except the column fails, and so does an empty
        // column name passed to the constructor.
        assertThrows(IllegalArgumentException.class, () -> Guid.newColumnGuidBuilder().namespaceGuid(space())
                .datasetName(new H1DatasetName("tb")).build());
        assertThrows(IllegalArgumentException.class, () -> new ColumnGuid<>(
                new DatasetGuid<>(space(), new H1DatasetName("tb")), ""));
    }

    @Test
    void sourceGuidKeepsTheFirstThreeParts() {
        assertEquals("t.w.s", GuidUtils.parseSourceGuid("t.w.s.ds.col"));
        assertEquals("t.w.s", GuidUtils.parseSourceGuid("t.w.s"));
        // Fewer than three dotted parts, including the empty string, are rejected.
        assertThrows(IllegalArgumentException.class, () -> GuidUtils.parseSourceGuid("t.w"));
        assertThrows(IllegalArgumentException.class, () -> GuidUtils.parseSourceGuid(""));
    }
}
