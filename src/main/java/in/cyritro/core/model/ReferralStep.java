/*
 * Models one numbered step of a referral flow, with a title, a description, an image URL and a
 * list of reward tiers, and carries it between Android components as a Parcelable. writeToParcel
 * emits the number, the three strings and the typed list in that order. The Parcel constructor
 * reads them back in the same order and rebuilds each list element through
 * ReferralRewardConfig.CREATOR.
 */
package in.cyritro.core.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class ReferralStep implements Parcelable {
    public static final ReferralStepCreator CREATOR = new ReferralStepCreator(null);
    public final String description;
    public final String imageUrl;
    public final int number;
    public final List<ReferralRewardConfig> rewardConfig;
    public final String title;

    public ReferralStep(int number, String title, String description, String imageUrl, List<ReferralRewardConfig> rewardConfig) {
        this.number = number;
        this.title = title;
        this.description = description;
        this.imageUrl = imageUrl;
        this.rewardConfig = rewardConfig;
    }

    public final int getNumber() {
        return this.number;
    }

    public final String getTitle() {
        return this.title;
    }

    public final String getDescription() {
        return this.description;
    }

    public final String getImageUrl() {
        return this.imageUrl;
    }

    public final List<ReferralRewardConfig> getRewardConfig() {
        return this.rewardConfig;
    }

    /**
     * Bits of i select defaults: 1 sets number to 0, while 2 (title), 4 (description), 8
     * (imageUrl) and 16 (list) set that field to null. For example, i = 6 nulls only title and
     * description.
     */
    public ReferralStep(int number, String title, String description, String imageUrl, List list, int i, DefaultConstructorMarker defaultConstructorMarker) {
        this((i & 1) != 0 ? 0 : number, (i & 2) != 0 ? null : title, (i & 4) != 0 ? null : description, (i & 8) != 0 ? null : imageUrl, (i & 16) != 0 ? null : list);
    }

    public ReferralStep(Parcel parcel) {
        Intrinsics.checkNotNullParameter(parcel, "parcel");
        this.number = parcel.readInt();
        this.title = parcel.readString();
        this.description = parcel.readString();
        this.imageUrl = parcel.readString();
        // createTypedArrayList builds each element with ReferralRewardConfig.CREATOR. A list
        // written as null is read back as null, not as an empty list.
        this.rewardConfig = parcel.createTypedArrayList(ReferralRewardConfig.CREATOR);
    }

    @Override
    public int describeContents() {
        return 0;
    }


    @Override
    public void writeToParcel(Parcel parcel, int i) {
        Intrinsics.checkNotNullParameter(parcel, "parcel");
        parcel.writeInt(this.number);
        parcel.writeString(this.title);
        parcel.writeString(this.description);
        parcel.writeString(this.imageUrl);
        // writeTypedList writes the size followed by each element's writeToParcel body without
        // class names. That is why the reader must name the element CREATOR explicitly.
        parcel.writeTypedList(this.rewardConfig);
    }

    public ReferralStep() {
        // Mask 31 sets all five bits, giving number 0 and null for every other field.
        this(0, null, null, null, null, 31, null);
    }

    public static final class ReferralStepCreator implements Parcelable.Creator<ReferralStep> {
        public ReferralStepCreator(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }

        @Override
        public ReferralStep createFromParcel(Parcel parcel) {
            Intrinsics.checkNotNullParameter(parcel, "parcel");
            return new ReferralStep(parcel);
        }

        @Override
        public ReferralStep[] newArray(int size) {
            return new ReferralStep[size];
        }

        public ReferralStepCreator() {
        }
    }
}
