/*
 * Holds a recommended app's two ad identifiers, its texts and its local file paths, all fixed at
 * construction. writeToParcel flattens the fields into a Parcel, and CREATOR rebuilds an equal
 * object by reading them back in the same order. That shared order is the only contract between
 * the two sides, so a field added to one side must be added at the same position in the other.
 */
package com.evletra.ads.sdk;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A recommended app as the ad server describes it. It travels to RecommendAppActivity as the
 * Parcelable extra "recommend_app".
 */
public class RecommendApp implements Parcelable {
	private final int adunitId;
	private final int adgroupId;
	private final String hash;
	private final String sig;
	private final String title;
	private final String description;
	private final String iconPath;
	private final String downloadPath;
	private final String promotionImagePath;

	/**
	 * The paths are local image files; a null promotionImagePath shows the app in the plain
	 * layout.
	 */
	public RecommendApp(int adunitId, int adgroupId, String hash, String sig, String title, String description,
			String iconPath, String downloadPath, String promotionImagePath) {
		this.adunitId = adunitId;
		this.adgroupId = adgroupId;
		this.hash = hash;
		this.sig = sig;
		this.title = title;
		this.description = description;
		this.iconPath = iconPath;
		this.downloadPath = downloadPath;
		this.promotionImagePath = promotionImagePath;
	}

	public int getAdunitId() {
		return adunitId;
	}

	public int getAdgroupId() {
		return adgroupId;
	}

	public String getHash() {
		return hash;
	}

	public String getSig() {
		return sig;
	}

	public String getTitle() {
		return title;
	}

	public String getDescription() {
		return description;
	}

	public String getIconPath() {
		return iconPath;
	}

	public String getDownloadPath() {
		return downloadPath;
	}

	public String getPromotionImagePath() {
		return promotionImagePath;
	}

	@Override
	public int describeContents() {
		// None of the fields is a file descriptor, so no content flags are reported.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		// Two ints and then seven strings, in constructor order; CREATOR reads them back in
		// exactly this order.
		out.writeInt(adunitId);
		out.writeInt(adgroupId);
		out.writeString(hash);
		out.writeString(sig);
		out.writeString(title);
		out.writeString(description);
		out.writeString(iconPath);
		out.writeString(downloadPath);
		out.writeString(promotionImagePath);
	}

	/**
	 * Android finds the rebuilding factory only through a public static field named CREATOR.
	 */
	public static final Creator<RecommendApp> CREATOR = new Creator<RecommendApp>() {
		@Override
		public RecommendApp createFromParcel(Parcel in) {
			// Java evaluates arguments left to right, so the reads follow the write order. A null
			// string written by writeString reads back as null, so a null promotionImagePath still
			// selects the plain layout after the trip.
			return new RecommendApp(in.readInt(), in.readInt(), in.readString(), in.readString(), in.readString(),
					in.readString(), in.readString(), in.readString(), in.readString());
		}

		@Override
		public RecommendApp[] newArray(int size) {
			return new RecommendApp[size];
		}
	};
}
