/*
 * Models one checklist category together with its list of checklist items. Gson fills it from JSON
 * through the @SerializedName keys, and it moves between Android components as a Parcelable.
 * categoryId, checklistId, categoryOrder, projectId and both flags have private setters, so only
 * JSON binding or the Parcel constructor fills them. writeToParcel emits eleven strings, then the
 * item list, then two flag bytes, and the Parcel constructor reads them back in that same
 * sequence. A new field must go into both at the same position.
 */
package com.melvivik.writer.lib.projects.model.checklist

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * Model for housing a single checklist category
 *
 */
class PWChecklistCategory() : Parcelable {

	@Expose
	@SerializedName("userCategoryId")
	var categoryId: String? = null
		private set

	@Expose
	@SerializedName("userCategoryUid")
	var categoryUid: String? = null

	@Expose
	@SerializedName("userId")
	var userId: String? = null

	@Expose
	@SerializedName("checklistId")
	var checklistId: String? = null
		private set

	@Expose
	@SerializedName("moduleId")
	private var moduleId: String? = null

	@Expose
	@SerializedName("categoryName")
	var categoryName: String? = null

	@Expose
	@SerializedName("categoryOrder")
	var categoryOrder: String? = null
		private set

	@Expose
	@SerializedName("projectId")
	var projectId: String? = null
		private set

	@Expose
	@SerializedName("checklistUID")
	private var checklistUid: String? = null

	@Expose
	@SerializedName("checklistName")
	private var checklistName: String? = null

	@Expose
	@SerializedName("institutionName")
	private var institutionName: String? = null

	@Expose
	@SerializedName("questions")
	var categoryItems: List<PWChecklistCategoryItem>? = null

	@Expose
	@SerializedName("deleted")
	var isCategoryDeleted = false
		private set

	/**
	 * These defaults mean visible and not deleted. Gson creates instances through the no-argument
	 * constructor, so these values stay when the JSON omits the keys.
	 */
	@Expose
	@SerializedName("visibleCategory")
	var IsCategoryVisible = true
		private set

	constructor(parcel: Parcel) : this() {
		categoryId = parcel.readString()
		categoryUid = parcel.readString()
		userId = parcel.readString()
		checklistId = parcel.readString()
		moduleId = parcel.readString()
		categoryName = parcel.readString()
		categoryOrder = parcel.readString()
		projectId = parcel.readString()
		checklistUid = parcel.readString()
		checklistName = parcel.readString()
		institutionName = parcel.readString()
		// Passing PWChecklistCategoryItem refers to its CREATOR companion, which builds each
		// element. A list written as null comes back as null.
		categoryItems = parcel.createTypedArrayList(PWChecklistCategoryItem)
		// Booleans travel as one byte, 1 for true and 0 for false, and any nonzero byte reads back
		// as true.
		isCategoryDeleted = parcel.readByte() != 0.toByte()
		IsCategoryVisible = parcel.readByte() != 0.toByte()
	}

	override fun writeToParcel(parcel: Parcel, flags: Int) {
		parcel.writeString(categoryId)
		parcel.writeString(categoryUid)
		parcel.writeString(userId)
		parcel.writeString(checklistId)
		parcel.writeString(moduleId)
		parcel.writeString(categoryName)
		parcel.writeString(categoryOrder)
		parcel.writeString(projectId)
		parcel.writeString(checklistUid)
		parcel.writeString(checklistName)
		parcel.writeString(institutionName)
		parcel.writeTypedList(categoryItems)
		parcel.writeByte(if (isCategoryDeleted) 1 else 0)
		parcel.writeByte(if (IsCategoryVisible) 1 else 0)
	}

	override fun describeContents(): Int {
		return 0
	}

	companion object CREATOR : Parcelable.Creator<PWChecklistCategory> {
		override fun createFromParcel(parcel: Parcel): PWChecklistCategory {
			return PWChecklistCategory(parcel)
		}

		override fun newArray(size: Int): Array<PWChecklistCategory?> {
			return arrayOfNulls(size)
		}
	}
}
