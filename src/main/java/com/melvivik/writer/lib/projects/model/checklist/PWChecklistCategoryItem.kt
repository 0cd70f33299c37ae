/*
 * Models one checklist item with its ids, title, due date text, resource link, order and status
 * flags. Gson binds it from JSON, and it is sent between Android components as a Parcelable.
 * writeToParcel writes twelve strings and then five flag bytes, and the Parcel constructor, called
 * by CREATOR, reads them in that exact order, so the two must change together. getItemDueDate
 * turns the stored due date text into a Calendar using a pattern the caller gives.
 */
package com.melvivik.writer.lib.projects.model.checklist

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import com.melvivik.writer.lib.projects.citationmap.ProjectCommon

import java.util.Calendar

/**
 * A model for housing a single checklist category item
 *
 */
class PWChecklistCategoryItem() : Parcelable {

	@Expose
	@SerializedName("userQuestionId")
	var itemId: String? = null

	@Expose
	@SerializedName("userQuestionUid")
	var itemUid: String? = null

	@Expose
	@SerializedName("userId")
	private var userId: String? = null

	@Expose
	@SerializedName("checklistId")
	private var checklistId: String? = null

	@Expose
	@SerializedName("userCategoryId")
	var categoryId: String? = null

	@Expose
	@SerializedName("moduleId")
	private var moduleId: String? = null

	@Expose
	@SerializedName("userQuestion")
	var itemTitle: String? = null

	/**
	 * The due date is stored as text and getItemDueDate parses it with a caller-chosen pattern.
	 * PWAddChecklistCategoryItemRequest writes due dates as yyyy-MM-dd.
	 */
	@Expose
	@SerializedName("dueDate")
	var itemDueDate: String? = null

	@Expose
	@SerializedName("videoUrl")
	var itemResourceUrl: String? = null

	@Expose
	@SerializedName("videoPearson")
	private var videoPearson: String? = null

	@Expose
	@SerializedName("questionOrder")
	var itemOrder: String? = null

	@Expose
	@SerializedName("projectId")
	var projectId: String? = null
		private set

	/**
	 * All five flags default to false. Gson keeps these values when a key is missing, because
	 * instances start from the no-argument constructor.
	 */
	@Expose
	@SerializedName("complete")
	var itemIsComplete = false

	@Expose
	@SerializedName("deleted")
	var itemIsDeleted = false

	@Expose
	@SerializedName("alerted")
	private var alerted = false

	@Expose
	@SerializedName("visibleQuestion")
	var itemIsVisible = false

	@Expose
	@SerializedName("editable")
	var itemIsEditable = false

	constructor(parcel: Parcel) : this() {
		itemId = parcel.readString()
		itemUid = parcel.readString()
		userId = parcel.readString()
		checklistId = parcel.readString()
		categoryId = parcel.readString()
		moduleId = parcel.readString()
		itemTitle = parcel.readString()
		itemDueDate = parcel.readString()
		itemResourceUrl = parcel.readString()
		videoPearson = parcel.readString()
		itemOrder = parcel.readString()
		projectId = parcel.readString()
		// Each flag was written as a byte of 1 or 0, and any nonzero byte reads back as true.
		itemIsComplete = parcel.readByte() != 0.toByte()
		itemIsDeleted = parcel.readByte() != 0.toByte()
		alerted = parcel.readByte() != 0.toByte()
		itemIsVisible = parcel.readByte() != 0.toByte()
		itemIsEditable = parcel.readByte() != 0.toByte()
	}

	override fun writeToParcel(parcel: Parcel, flags: Int) {
		parcel.writeString(itemId)
		parcel.writeString(itemUid)
		parcel.writeString(userId)
		parcel.writeString(checklistId)
		parcel.writeString(categoryId)
		parcel.writeString(moduleId)
		parcel.writeString(itemTitle)
		parcel.writeString(itemDueDate)
		parcel.writeString(itemResourceUrl)
		parcel.writeString(videoPearson)
		parcel.writeString(itemOrder)
		parcel.writeString(projectId)
		parcel.writeByte(if (itemIsComplete) 1 else 0)
		parcel.writeByte(if (itemIsDeleted) 1 else 0)
		parcel.writeByte(if (alerted) 1 else 0)
		parcel.writeByte(if (itemIsVisible) 1 else 0)
		parcel.writeByte(if (itemIsEditable) 1 else 0)
	}

	override fun describeContents(): Int {
		return 0
	}

	/**
	 * Calendar.getInstance supplies the default time zone and locale. Setting time from the parsed
	 * Date replaces the current instant entirely. ProjectCommon.parseDate decides what happens
	 * when itemDueDate is null or cannot be parsed.
	 */
	fun getItemDueDate(dateFormat: String): Calendar {
		val dueDate = Calendar.getInstance()
		dueDate.time = ProjectCommon.parseDate(itemDueDate, dateFormat)
		return dueDate
	}

	companion object CREATOR : Parcelable.Creator<PWChecklistCategoryItem> {
		override fun createFromParcel(parcel: Parcel): PWChecklistCategoryItem {
			return PWChecklistCategoryItem(parcel)
		}

		override fun newArray(size: Int): Array<PWChecklistCategoryItem?> {
			return arrayOfNulls(size)
		}
	}
}
