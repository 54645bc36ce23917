/*
 * Builds a JSON request to the BridaViaBackend host's /images/ endpoint for a non-empty array of
 * image references. The constructor rejects a null or empty array. getEncodedBody turns each
 * entry's id and version into one object inside an "images" array.
 */
package com.valtabex.sdk.airline.backend.model.account;

import com.valtabex.sdk.airline.SecureDroidSettings;
import com.valtabex.sdk.airline.backend.model.base.BaseRequest;
import com.valtabex.sdk.airline.exception.InvalidInputException;
import com.valtabex.sdk.airline.helpers.LH;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetImagesRequest extends BaseRequest {

    ImageRequestObject[] images;

    public GetImagesRequest(ImageRequestObject[] images) throws InvalidInputException {
        super.setTarget(SecureDroidSettings.getInstance().getBridaViaBackendHost(), "/images/");

        if(images == null || images.length == 0) {
            throw new InvalidInputException("No images received");
        }

        this.images = images;

        super.setAuthorizationHeader(SecureDroidSettings.getInstance().getBridaViaBackendAuthorization());
    }

    @Override
    public String getEncodedBody() {
        if (images != null) {
            try {
                JSONObject base = new JSONObject();
                JSONArray imageArray = new JSONArray();

                // Entries keep their input order; for example, two entries give
                // {"images":[{"id":…,"version":…},{"id":…,"version":…}]}.
                for (ImageRequestObject i : images) {
                    JSONObject imageObject = new JSONObject();
                    imageObject.put("id", i.getId());
                    imageObject.put("version", i.getVersion());
                    imageArray.put(imageObject);
                }

                base.put("images", imageArray);

                return base.toString();
            } catch (JSONException e) {
                LH.d(e);
                LH.e("Error while generating TripsRequest");
                // A JSON failure falls back to the empty object "{}" instead of throwing, so the
                // request still carries a body.
                return "{}";
            }
        } else {
            return "{}";
        }
    }
}
