/*
 * Builds one SocialStatus that fills nested structs, lists, a two-level map keyed by an enum, and
 * a nested reply status. It writes the status and reads it back once with the binary protocol and
 * once with the compact protocol. Each round trip checks equals, compareTo and a few deep fields.
 */
package com.galvanor.contact.graph;

import static org.junit.Assert.assertEquals;

import com.galvanor.data.Location;
import com.galvanor.data.Url;

import org.apache.thrift.protocol.TBinaryProtocol;
import org.apache.thrift.protocol.TCompactProtocol;
import org.apache.thrift.protocol.TProtocol;
import org.apache.thrift.transport.TMemoryBuffer;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collections;

/** A social status with its nested contact graph types, written and read through Thrift protocols. */
@RunWith(RobolectricTestRunner.class)
public class SocialStatusTest {

    @Test
    public void socialStatusWrittenAndReadThroughThrift() throws Exception {
        // The same identity is used as author, as the person tag and as the only like, so each
        // copy read back must equal it.
        Identity kim = new Identity().setSource_id("fb:1").setSource_name("facebook").setName("Kim").setPhoto_url("http://img.example/kim.png");
        // The fourth argument is the message, as the assertion on getMessage below shows.
        SocialStatus reply = new SocialStatus("fb:9", "facebook", "fb:2", "Congrats!", 1400000100L, 1400000100L);
        SocialStatus status = new SocialStatus("fb:8", "facebook", "fb:1", "At the Blue Door Cafe", 1400000000L, 1400000050L)
                .setPost_type(SocialPostType.CHECKIN)
                .setUrls(Collections.singletonList(new Url().setUrl("http://bluedoor.example").setTitle("Blue Door Cafe")))
                .setPost_tags(Collections.singletonMap(SocialPostTagType.PERSON,
                        Collections.singletonMap("fb:2", new PostTag().setIdentity(kim).setOffset(3).setLength(3))))
                .setContent(new Content().setAuthor(kim)
                        .setApplication(new PostApplication().setId("app1").setName("Galvanor"))
                        .setActionables(Arrays.asList(SocialPostFeedbackType.LIKE, SocialPostFeedbackType.COMMENT))
                        .setPlace(new Location().setName("Blue Door Cafe").setCity("Seattle").setLatitude(47.609).setLongitude(-122.339)))
                .setComments(new CommentSet().setCount(1).setComments(Collections.singletonList(reply)))
                .setLikes(new FeedbackSet().setCount(1).setPeople(Collections.singletonList(kim)));

        for (boolean compact : new boolean[] {false, true}) {
            // A fresh buffer each pass, because the read consumes exactly the bytes the write just
            // put there.
            TMemoryBuffer buffer = new TMemoryBuffer(256);
            TProtocol protocol = compact ? new TCompactProtocol(buffer) : new TBinaryProtocol(buffer);
            status.write(protocol);
            SocialStatus read = new SocialStatus();
            // Reads through the same protocol object that wrote, since the memory buffer returns
            // what was written.
            read.read(protocol);
            assertEquals(status, read);
            // compareTo must agree with equals for the read-back copy.
            assertEquals(0, status.compareTo(read));
            assertEquals(SocialPostType.CHECKIN, read.getPost_type());
            assertEquals("Congrats!", read.getComments().getComments().get(0).getMessage());
            // Reaches through both map levels, enum key then source id, to a field of the nested
            // tag.
            assertEquals(3, read.getPost_tags().get(SocialPostTagType.PERSON).get("fb:2").getLength());
        }
    }
}
