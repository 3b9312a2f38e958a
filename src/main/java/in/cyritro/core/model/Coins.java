/*
 * Holds four float coin amounts of a reward and carries them between Android components as a
 * Parcelable. The Parcel constructor reads the floats in the same order that writeToParcel writes
 * them: added, actual, bonus, unlocked. CoinsCreator.createFromParcel goes through that
 * constructor so the framework can rebuild instances.
 */
package in.cyritro.core.model;

import android.os.Parcel;
import android.os.Parcelable;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class Coins implements Parcelable {
    public final float addedCoins;
    public final float actualCoins;
    public final float bonusCoins;
    public final float unlockedCoins;

    public Coins(float addedCoins, float actualCoins, float bonusCoins, float unlockedCoins) {
        this.addedCoins = addedCoins;
        this.actualCoins = actualCoins;
        this.bonusCoins = bonusCoins;
        this.unlockedCoins = unlockedCoins;
    }

    /**
     * Each bit of i replaces one argument with 0: bit 1 is addedCoins, 2 is actualCoins, 4 is
     * bonusCoins and 8 is unlockedCoins. With i = 5, addedCoins and bonusCoins become 0 and the
     * other two keep the values passed in.
     */
    public Coins(float addedCoins, float actualCoins, float bonusCoins, float unlockedCoins, int i, DefaultConstructorMarker defaultConstructorMarker) {
        this((i & 1) != 0 ? 0.0f : addedCoins, (i & 2) != 0 ? 0.0f : actualCoins, (i & 4) != 0 ? 0f : bonusCoins, (i & 8) != 0 ? 0f : unlockedCoins);
    }

    public final float getAddedCoins() {
        return this.addedCoins;
    }

    public final float getActualCoins() {
        return this.actualCoins;
    }

    public final float getBonusCoins() {
        return this.bonusCoins;
    }

    public final float getUnlockedCoins() {
        return this.unlockedCoins;
    }

    /**
     * The reads must stay in the exact order of writeToParcel. All four fields are plain floats,
     * so swapping two reads would silently swap those amounts.
     */
    public Coins(Parcel parcel) {
        Intrinsics.checkNotNullParameter(parcel, "parcel");
        this.addedCoins = parcel.readFloat();
        this.actualCoins = parcel.readFloat();
        this.bonusCoins = parcel.readFloat();
        this.unlockedCoins = parcel.readFloat();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        Intrinsics.checkNotNullParameter(parcel, "parcel");
        parcel.writeFloat(this.addedCoins);
        parcel.writeFloat(this.actualCoins);
        parcel.writeFloat(this.bonusCoins);
        parcel.writeFloat(this.unlockedCoins);
    }

    public Coins() {
        // Mask 15 is 1|2|4|8, so every field is set to 0 whatever the arguments.
        this(0f, 0f, 0f, 0f, 15, null);
    }

    public static final class CoinsCreator implements Parcelable.Creator<Coins> {
        public CoinsCreator(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }

        @Override
        public Coins createFromParcel(Parcel parcel) {
            Intrinsics.checkNotNullParameter(parcel, "parcel");
            return new Coins(parcel);
        }

        @Override
        public Coins[] newArray(int size) {
            return new Coins[size];
        }

        public CoinsCreator() {
        }
    }

    /**
     * The framework finds this field by its name CREATOR when a Coins is read with readParcelable,
     * as ReferralRewardConfig does.
     */
    public static final CoinsCreator CREATOR = new CoinsCreator(null);
}
