/*
 * Checks DatabaseStore on Robolectric's application. setUp resets its static singleton by
 * reflection and takes a fresh instance. One test saves and reads the chosen store per account.
 * The other stores messages for two accounts, reads them back in order, marks one read and deletes
 * one account's messages. The message helper fills an entity with title and content derived from
 * its id.
 */
package com.tg.chainstore.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.tg.chainstore.entity.ChooseStore;
import com.tg.chainstore.entity.MessageEntity;
import com.tg.chainstore.entity.VisitEvent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.List;

/**
 * The chain_store database: the chosen store per account and the pushed messages per account.
 */
@RunWith(RobolectricTestRunner.class)
public class DatabaseStoreTest {
    private DatabaseStore store;

    @Before
    public void setUp() throws Exception {
        // The singleton outlives a test's application; each test starts from its own.
        Field instance = DatabaseStore.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        store = DatabaseStore.getInstance(RuntimeEnvironment.getApplication());
    }

    @Test
    public void chosenStoreIsKeptPerAccountAndReplacedByANewChoice() {
        assertNull(store.getChooseStore("alice"));
        store.addStore("alice", 7, "East");
        store.addStore("bob", 9, "West");

        // A second choice for alice replaces her first, so reads give 8 and "North", while bob's 9
        // is untouched.
        store.addStore("alice", 8, "North");

        ChooseStore alice = store.getChooseStore("alice");
        assertEquals(8, alice.getId());
        assertEquals("North", alice.getName());
        assertEquals(9, store.getChooseStore("bob").getId());
    }

    @Test
    public void messagesArePerAccountNewestFirstMarkedReadAndDeleted() {
        // Times are millisecond strings. Expected order is id 2 (…3000), id 3 (…2000), id 1
        // (…1000): newest time first, not insertion order or id.
        store.addMessage(message("alice", 1, "1700000001000", null));
        VisitEvent event = new VisitEvent();
        event.id = 42;
        // The attached VisitEvent must come back as a VisitEvent with id 42; the messages without
        // an object come back with null.
        store.addMessage(message("alice", 2, "1700000003000", event));
        store.addMessage(message("alice", 3, "1700000002000", null));
        // bob also has id 2, so marking alice's 2 read must leave bob's at 0: read state is keyed
        // by account and id.
        store.addMessage(message("bob", 2, "1700000004000", null));

        List<MessageEntity> list = store.getMessageList("alice");
        assertEquals(3, list.size());
        assertEquals(2, list.get(0).msgId);
        assertEquals(3, list.get(1).msgId);
        assertEquals(1, list.get(2).msgId);
        assertEquals(42, ((VisitEvent) list.get(0).msgObject).id);
        assertNull(list.get(1).msgObject);

        store.markRead("alice", 2);
        list = store.getMessageList("alice");
        assertEquals(1, list.get(0).isRead);
        assertEquals(0, list.get(1).isRead);
        assertEquals(0, store.getMessageList("bob").get(0).isRead);

        // Deleting by account empties alice's list and keeps bob's one message.
        store.deleteAllMessageByAccount("alice");
        assertTrue(store.getMessageList("alice").isEmpty());
        assertEquals(1, store.getMessageList("bob").size());
    }

    private static MessageEntity message(String account, int id, String time, Object object) {
        MessageEntity m = new MessageEntity();
        m.account = account;
        m.msgId = id;
        m.title = "title " + id;
        m.content = "content " + id;
        m.time = time;
        m.msgObject = object;
        return m;
    }
}
