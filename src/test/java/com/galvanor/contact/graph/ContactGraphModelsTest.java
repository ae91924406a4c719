package com.galvanor.contact.graph;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.apache.thrift.TDeserializer;
import org.apache.thrift.TSerializer;
import org.apache.thrift.protocol.TCompactProtocol;
import org.junit.Test;

import java.util.Collections;

/** A social post with its tags, written and read back with Thrift as the contact graph service would. */
public class ContactGraphModelsTest {

    @Test
    public void socialPostRoundTrip() throws Exception {
        Identity pat = new Identity().setSource_id("fb:1").setSource_name("facebook").setName("Pat Example");
        PostTag tag = new PostTag().setIdentity(pat).setOffset(6).setLength(11);
        SocialStatus post = new SocialStatus().setSource_id("fb:post:9").setSource_name("facebook").setFrom_id("fb:2").setMessage("Lunch Pat Example")
                .setPost_type(SocialPostType.findByValue(4))
                .setPost_tags(Collections.singletonMap(SocialPostTagType.PERSON, Collections.singletonMap("fb:1", tag)));

        byte[] wire = new TSerializer(new TCompactProtocol.Factory()).serialize(post);
        SocialStatus back = new SocialStatus();
        new TDeserializer(new TCompactProtocol.Factory()).deserialize(back, wire);

        assertEquals(post, back);
        assertEquals(SocialPostType.CHECKIN, back.getPost_type());
        PostTag backTag = back.getPost_tags().get(SocialPostTagType.PERSON).get("fb:1");
        assertEquals("Pat Example", backTag.identity.name);
        assertTrue(backTag.isSetOffset() && !backTag.identity.isSetPhoto_url());
        assertEquals(0, new PostTag(tag).compareTo(tag));
        assertTrue(new PostTag(tag).setLength(12).compareTo(tag) > 0);
        assertNull(SocialPostFeedbackType.findByValue(99));
    }
}
