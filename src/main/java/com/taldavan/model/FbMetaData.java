/*
 * Captures the active pack, both avatars' actor names and a metadata version when constructed, as
 * a snapshot that Toon serializes with Gson into Messenger share metadata. The getters turn the
 * stored names back into pack and avatar objects. Gson uses the field names and the private enum's
 * constant names as the JSON, so renaming any of them changes the output.
 */
package com.taldavan.model;

import com.taldavan.application.Common;
import com.taldavan.application.TaldavanApplication;

public class FbMetaData {

    private final String firstCharacter;

    private final String secondCharacter;

    private oldNames pack;

    private final String version;

    private enum oldNames {

        Pack1,

        Pack2,

        Pack3,

        Pack4,

        Pack5
    }

    /**
     * Reads the active pack, which SharedData may first set to a default, and the Toon singleton's
     * current avatars. With no second avatar, the second name is stored as an empty string.
     */
    public FbMetaData() {

        SharedData data = TaldavanApplication.getInstance().getSharedData();

        Toon toon = Toon.getInstance();

        // The five listed packs map one to one onto Pack1 through Pack5. A pack outside this list
        // leaves the field null.
        switch (data.getActivePack()) {

            case SOUTH_PARK:

                pack = oldNames.Pack1;

                break;

            case SHARARAM:

                pack = oldNames.Pack2;

                break;

            case NEW_SOUTH_PARK:

                pack = oldNames.Pack3;

                break;

            case KOLOBOK:

                pack = oldNames.Pack4;

                break;

            case BLOGGERS:

                pack = oldNames.Pack5;

                break;

        }

        firstCharacter = toon.getFirstAvatar().getActor();

        if (toon.getSecondAvatar() != null) {

            secondCharacter = toon.getSecondAvatar().getActor();

        } else {

            secondCharacter = "";

        }

        version = Common.FB_METADATA_VERSION;
    }

    public Common.Pack getPack() {

        Common.Pack result = null;

        // Inverse of the constructor's mapping, so the two switches must be changed together.
        switch (pack) {

            case Pack1:

                result = Common.Pack.SOUTH_PARK;

                break;

            case Pack2:

                result = Common.Pack.SHARARAM;

                break;

            case Pack3:

                result = Common.Pack.NEW_SOUTH_PARK;

                break;

            case Pack4:

                result = Common.Pack.KOLOBOK;

                break;

            case Pack5:

                result = Common.Pack.BLOGGERS;

                break;

        }

        return result;

    }

    /**
     * Resolves the stored actor name through the shared name-to-avatar map rather than keeping an
     * Avatar reference.
     */
    public Avatar getFirstCharacter() {

        return Common.AVATAR_BY_NAME.get(firstCharacter);

    }

    public Avatar getSecondCharacter() {

        return Common.AVATAR_BY_NAME.get(secondCharacter);

    }

    public String getVersion() {
        return version;
    }

}
