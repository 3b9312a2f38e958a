/*
 * Describes one referral reward tier: an int amount plus optional Coins for the referee and for
 * the referrer. As a Parcelable it writes the amount and then each Coins through writeParcelable,
 * and reads them back in that same order with the Coins class loader. toRefereeListItem and
 * toReferrerListItem wrap the same config in row objects that read its fields each time a column
 * text is requested.
 */
package in.cyritro.core.model;

import android.os.Parcel;
import android.os.Parcelable;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import unnamed.ListItem;

public final class ReferralRewardConfig implements Parcelable {
    public static final ReferralRewardConfigCreator CREATOR = new ReferralRewardConfigCreator(null);
    public final int amount;
    public final Coins refereeReward;
    public final Coins referrerReward;

    public final int getAmount() {
        return this.amount;
    }

    public ReferralRewardConfig(int amount, Coins refereeReward, Coins referrerReward) {
        this.amount = amount;
        this.refereeReward = refereeReward;
        this.referrerReward = referrerReward;
    }

    public final Coins getRefereeReward() {
        return this.refereeReward;
    }

    public final Coins getReferrerReward() {
        return this.referrerReward;
    }

    public ReferralRewardConfig(Parcel parcel) {
        Intrinsics.checkNotNullParameter(parcel, "parcel");
        this.amount = parcel.readInt();
        // readParcelable needs a class loader that can see Coins. A reward written as null comes
        // back as null, and the list items handle that by passing null to the formatter.
        this.refereeReward = (Coins) parcel.readParcelable(Coins.class.getClassLoader());
        this.referrerReward = (Coins) parcel.readParcelable(Coins.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        Intrinsics.checkNotNullParameter(parcel, "parcel");
        parcel.writeInt(this.amount);
        // The order amount, referee, referrer must match the Parcel constructor. The flags in i
        // are passed on to the nested Coins writes.
        parcel.writeParcelable(this.refereeReward, i);
        parcel.writeParcelable(this.referrerReward, i);
    }

    public static final class ReferralRewardConfigCreator implements Parcelable.Creator<ReferralRewardConfig> {
        public ReferralRewardConfigCreator(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }

        @Override
        public ReferralRewardConfig createFromParcel(Parcel parcel) {
            Intrinsics.checkNotNullParameter(parcel, "parcel");
            return new ReferralRewardConfig(parcel);
        }

        @Override
        public ReferralRewardConfig[] newArray(int size) {
            return new ReferralRewardConfig[size];
        }

        public ReferralRewardConfigCreator() {
        }
    }

    /**
     * The item keeps a reference to this config rather than copying its values, so its columns
     * read these final fields directly.
     */
    public final ListItem toRefereeListItem(Function1<? super Integer, String> getRupeeString) {
        Intrinsics.checkNotNullParameter(getRupeeString, "getRupeeString");
        return new RefereeRewardItem(getRupeeString, this);
    }

    public final ListItem toReferrerListItem(Function1<? super Integer, String> getRupeeString) {
        Intrinsics.checkNotNullParameter(getRupeeString, "getRupeeString");
        return new ReferrerRewardItem(getRupeeString, this);
    }
}
