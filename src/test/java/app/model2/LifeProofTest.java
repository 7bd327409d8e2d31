package app.model2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The life-proof documents that the capture screens collect and the uploader sends by type. */
@RunWith(RobolectricTestRunner.class)
public class LifeProofTest {

    // document type ids as the capture screens give them: front, back, selfie, video
    private static final int FRONT = 1, BACK = 2, SELFIE = 8, VIDEO = 6;

    @After
    public void clearSharedInstance() {
        LifeProof.setInstance(null);
    }

    @Test
    public void aRetakenDocumentReplacesTheOldOneOfItsType() {
        LifeProof proof = new LifeProof();
        proof.addDocument(new Document(FRONT, "front-1"));
        proof.addDocument(new Document(SELFIE, "selfie"));
        proof.addDocument(new Document(FRONT, "front-2"));

        assertEquals(2, proof.getDocuments().size());
        assertEquals("selfie", proof.getDocuments().get(0).getImage());
        assertEquals("front-2", proof.getDocuments().get(1).getImage());
    }

    @Test
    public void serverRecordBringsItsDocuments() throws Exception {
        LifeProof proof = new LifeProof(new JSONObject(
                "{\"Documentos\":[{\"tipoDocumentacaoId\":" + BACK + ",\"imgDocumento\":\"b64\"}]}"));

        assertEquals(1, proof.getDocuments().size());
        assertEquals(BACK, proof.getDocuments().get(0).getDocumentTypeId());
        assertEquals(0, new LifeProof(new JSONObject("{\"Documentos\":null}")).getDocuments().size());
    }

    @Test
    public void sharedInstanceCollectsFromEveryScreen() {
        LifeProof.getInstance().addDocument(new Document(SELFIE, "s"));
        LifeProof.getInstance().addDocument(new Document(VIDEO, "v"));

        LifeProof shared = LifeProof.getInstance();
        assertEquals(2, shared.getDocuments().size());
        LifeProof fromServer = new LifeProof();
        LifeProof.setInstance(fromServer);
        assertSame(fromServer, LifeProof.getInstance());
    }
}
