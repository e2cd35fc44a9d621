/*
 * Exercises ViewsService directly against the back end's database: creating views with share
 * targets, reading them back by id or type, updating and deleting under owner or admin checks, and
 * the audit rows written for creation (operation 342) and deletion (344). The back end is started
 * once before all tests and stopped after them. view(), share() and user() build the DTOs that the
 * service takes. All tests use one database, and view names are unique per owner and type, so
 * names reused across tests can clash.
 */
package com.me.apm.views.service;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.adventnet.nms.startnms.BackEnd;
import com.adventnet.nms.startnms.Monitors;
import com.me.apm.usermanagement.model.APMUser;
import com.me.apm.views.model.ViewConfigDTO;
import com.me.apm.views.model.ViewMetaDTO;
import com.me.apm.views.model.ViewUserMappingDTO;
import java.util.Arrays;
import java.util.List;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Saving and sharing views in the program's database, with their audit entries.
 */
class ViewsServiceTest {

    /**
     * One service instance serves every test.
     */
    static final ViewsService service = new ViewsService();

    @BeforeAll
    static void start() throws Exception {
        BackEnd.start();
    }

    @AfterAll
    static void stop() throws Exception {
        BackEnd.stop();
    }

    /**
     * The share targets become the view's user mappings; with none given the list is empty, not
     * null.
     */
    static ViewConfigDTO view(String name, String type, String filters, ViewUserMappingDTO... shares) {
        ViewMetaDTO meta = new ViewMetaDTO();
        meta.setName(name);
        meta.setViewType(type);
        meta.setFilters(filters);
        ViewConfigDTO config = new ViewConfigDTO();
        config.setViewMeta(meta);
        config.setUserMappings(Arrays.asList(shares));
        return config;
    }

    static ViewUserMappingDTO share(String type, long id) {
        ViewUserMappingDTO mapping = new ViewUserMappingDTO();
        mapping.setTargetType(type);
        mapping.setTargetId(id);
        return mapping;
    }

    static APMUser user(long id, String role) {
        APMUser user = new APMUser();
        user.setUserID(id);
        user.setRole(role);
        return user;
    }

    @Test
    void savedViewIsStoredSharedAndAudited() throws Exception {
        // Three share targets go in, but only two are read back and the first of them is GROUP.
        ViewConfigDTO created = service.createView(view("Critical DBs", "monitors", "{\"severity\":\"critical\"}",
                share("USER", 2), share("GROUP", 5), share("ROLE", 9)), 1L);
        long id = created.getViewMeta().getViewId();
        ViewMetaDTO stored = service.getViewById(id, 1L);
        assertEquals("Critical DBs", stored.getName());
        assertEquals(Long.valueOf(1), stored.getOwner());
        assertEquals("{\"severity\":\"critical\"}", stored.getFilters());
        List<ViewUserMappingDTO> shares = service.getUserMappingsByViewId(id);
        assertEquals(2, shares.size());
        assertEquals("GROUP", shares.get(0).getTargetType());
        // Exactly one audit row with operation 342 is written for the new view id.
        assertEquals("1", Monitors.value("select count(*) from AM_AUDIT_CHANGES_1 where OPERATIONID=342 and ID=" + id));

        // A second view with the same name and type for the same owner makes createView return
        // null rather than throw.
        assertNull(service.createView(view("Critical DBs", "monitors", null), 1L));
        assertTrue(service.getViewsByTypes(new String[] {"monitors"}).stream().anyMatch(v -> v.getViewId() == id));
    }

    @Test
    void creationOfAViewWithFiltersIsShownInTheAuditLog() throws Exception {
        long id = service.createView(view("Linux hosts", "monitors", "{\"type\":\"Linux\"}"), 1L).getViewMeta().getViewId();
        com.google.gson.JsonArray log = new com.google.gson.JsonArray();
        // Reads audit entries for operation "342" and this view id, at most 10, into log; exactly
        // one is expected.
        new com.me.apm.server.audit.AuditUtil().getAuditLogWithLimit(null, "342", id, -1, null, 0, 10, log, false, null);
        assertEquals(1, log.size(), log.toString());
    }

    @Test
    void onlyTheOwnerOrAnAdminChangesAView() throws Exception {
        long id = service.createView(view("Mine", "alarms", null), 3L).getViewMeta().getViewId();
        service.createView(view("Other", "alarms", null), 3L);
        // Failures arrive wrapped: the cause is SecurityException for a non-owner operator, and
        // IllegalArgumentException when owner 3 renames to "Other", a name that owner already uses
        // for alarms.
        Exception denied = assertThrows(Exception.class, () -> service.updateView(id, view("Renamed", null, null), user(4, "OPERATOR")));
        assertTrue(denied.getCause() instanceof SecurityException, denied.toString());
        Exception taken = assertThrows(Exception.class, () -> service.updateView(id, view("Other", null, null), user(3, "OPERATOR")));
        assertTrue(taken.getCause() instanceof IllegalArgumentException, taken.toString());

        // An ADMIN who is not the owner may update; the null type keeps the stored "alarms", and
        // the shares are replaced, so the first mapping is USER 7.
        service.updateView(id, view("Renamed", null, "{\"type\":\"Linux\"}", share("USER", 7)), user(99, "ADMIN"));
        ViewMetaDTO stored = service.getViewById(id, 3L);
        assertEquals("Renamed", stored.getName());
        assertEquals("alarms", stored.getViewType());
        assertEquals("{\"type\":\"Linux\"}", stored.getFilters());
        assertEquals(Long.valueOf(7), service.getUserMappingsByViewId(id).get(0).getTargetId());

        // Only the owner's delete succeeds; afterwards the view can't be read, its mappings are
        // gone and one 344 audit row exists.
        assertThrows(Exception.class, () -> service.deleteView(id, user(4, "OPERATOR")));
        assertTrue(service.deleteView(id, user(3, "OPERATOR")));
        assertThrows(Exception.class, () -> service.getViewById(id, 3L));
        assertTrue(service.getUserMappingsByViewId(id).isEmpty());
        assertEquals("1", Monitors.value("select count(*) from AM_AUDIT_CHANGES_1 where OPERATIONID=344 and ID=" + id));
    }

    @Test
    void aTypeWithoutSavedViewsGetsTheDefaultViewWhichNobodyEdits() throws Exception {
        // No test creates a "reports" view, so the single result is the default "All", which
        // computeIsEditable reports as not editable even for an ADMIN.
        List<ViewMetaDTO> views = service.getViewsByTypes(new String[] {"reports"});
        assertEquals(1, views.size());
        assertEquals("All", views.get(0).getName());
        assertTrue(views.get(0).getIsDefault());
        assertFalse(service.computeIsEditable(views.get(0), 1L, "ADMIN"));
    }
}
