/*
 * Reads the same JSON twice with Gson and checks that the two separate objects are equal and have
 * equal hash codes, so equality follows field values rather than object identity.
 */
package peltetro.client.model;

import static org.junit.Assert.assertEquals;

import com.google.gson.Gson;

import org.junit.Test;

/** Artifact views read from the same JSON are equal and hash alike. */
public class DposArtifactAssetViewDtoTest {
    @Test
    public void viewsReadFromTheSameJsonAreEqual() {
        String json = "{\"assetType\":1,\"urlOfGet\":\"https://example.com/report.json\"}";
        DposArtifactAssetViewDto a = new Gson().fromJson(json, DposArtifactAssetViewDto.class);
        DposArtifactAssetViewDto b = new Gson().fromJson(json, DposArtifactAssetViewDto.class);
        assertEquals(a, b);
        assertEquals(a.hashCode(), b.hashCode());
    }
}
