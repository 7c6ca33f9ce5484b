/*
 * Checks how list forms narrow their rows to the current user through the "me" show parameter. The
 * users boss, me and other are chained through each user's superior entry, and me is made current.
 * Each test compares the primary keys the opened list shows.
 */
package AllaLor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static testsupport.TestData.entry;
import static testsupport.TestData.record;
import static testsupport.TestData.save;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.standin.Host;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class MeListFiltersTest {
    private Object me;
    private Object boss;
    private Object other;

    @BeforeEach
    void users() {
        Host.reset();
        boss = save("bos_user", "name", "王五");
        // boss is the superior of me and me the superior of other, and the "subordinate" view
        // follows that chain.
        me = save(entry(record("bos_user", "name", "张三"), "entryentity", "superior", boss));
        other = save(entry(record("bos_user", "name", "李四"), "entryentity", "superior", me));
        Host.setCurrentUser((Long) me, "张三");
    }

    private static List<Object> rows(String form, String meParam) {
        // A null meParam opens the list with no parameter map at all, rather than a map that holds
        // null.
        Map<String, Object> params = meParam == null ? null : Collections.<String, Object>singletonMap("me", meParam);
        List<Object> pks = new ArrayList<>();
        for (DynamicObject row : Host.open(form, params).getListRows()) {
            pks.add(row.getPkValue());
        }
        return pks;
    }

    @Test
    void usersListShowsOwnRecordOrSubordinates() {
        assertEquals(Arrays.asList(me), rows("bos_user", "me"));
        assertEquals(Arrays.asList(other), rows("bos_user", "subordinate"));
    }

    @Test
    void annualLeaveAndOffTimeViewsShowOnlyOwnRecord() {
        assertEquals(Arrays.asList(me), rows("bos_user", "annualleave"));
        assertEquals(Arrays.asList(me), rows("bos_user", "offtime"));
        // A value not handled above leaves the user list unfiltered, so all three users come back
        // in save order.
        assertEquals(Arrays.asList(boss, me, other), rows("bos_user", "other"));
    }

    @Test
    void vacationListShowsBillsTheUserCreated() {
        Object mine = save("jrx_vacation", "creator", me);
        save("jrx_vacation", "creator", other);
        assertEquals(Arrays.asList(mine), rows("jrx_vacation", "vacation"));
    }

    @Test
    void equipmentListMatchesCurrentUserName() {
        Object mine = save("jrx_equipment", "jrx_currentuser", "张三");
        save("jrx_equipment", "jrx_currentuser", "李四");
        assertEquals(Arrays.asList(mine), rows("jrx_equipment", "equipment"));
    }

    @Test
    void myDataListFiltersOnAnyMeValueOnly() {
        Object mine = save("jrx_medata", "jrx_usercode", me);
        Object theirs = save("jrx_medata", "jrx_usercode", other);
        // Any non-null me value, even an unrecognised one, keeps only rows whose jrx_usercode is
        // the current user. Without the parameter, both rows show.
        assertEquals(Arrays.asList(mine), rows("jrx_medata", "whatever"));
        assertEquals(Arrays.asList(mine, theirs), rows("jrx_medata", null));
    }

    @Test
    void overtimeListAlwaysKeepsBillsWithAnEntryForTheUser() {
        DynamicObject shared = entry(record("jrx_overtime"), "jrx_entryentity", "jrx_userinfo", other);
        Object withMe = save(entry(shared, "jrx_entryentity", "jrx_userinfo", me));
        save(entry(record("jrx_overtime"), "jrx_entryentity", "jrx_userinfo", other));
        // The bill whose entries name both other and me is kept. The bill naming only other is
        // dropped, even though no me parameter is passed.
        assertEquals(Arrays.asList(withMe), rows("jrx_overtime", null));
    }
}
