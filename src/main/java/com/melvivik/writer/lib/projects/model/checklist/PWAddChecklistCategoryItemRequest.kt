package com.melvivik.writer.lib.projects.model.checklist

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import com.melvivik.writer.lib.projects.citationmap.ProjectCommon

import java.util.Calendar

/**
 * Model for packing up an add project category checklist item model
 *
 * @property moduleId String
 * @property userId String
 * @property categoryId String
 * @property projectId String
 * @property checklistId String
 * @property isVisibleQuestion Boolean
 * @property isEditable Boolean
 * @property isComplete Boolean
 * @property isDeleted Boolean
 * @property itemTitle String
 * @property itemOrder String
 * @property dueDate String?
 */
class PWAddChecklistCategoryItemRequest private constructor(

	@Expose
	@SerializedName("moduleId")
	val moduleId: String,

	@Expose
	@SerializedName("userId")
	val userId: String,

	@Expose
	@SerializedName("userCategoryId")
	val categoryId: String,

	@Expose
	@SerializedName("projectId")
	val projectId: String,

	@Expose
	@SerializedName("checklistId")
	val checklistId: String

) {

	/**
	 * These four flags have fixed values in every request: visible and editable are true, complete
	 * and deleted are false. Nothing in this class changes them, so Gson sends them as they are.
	 */
	@Expose
	@SerializedName("visibleQuestion")
	private val isVisibleQuestion = true

	@Expose
	@SerializedName("editable")
	private val isEditable = true

	@Expose
	@SerializedName("complete")
	private var isComplete = false

	@Expose
	@SerializedName("deleted")
	private var isDeleted = false

	/**
	 * The private setters mean only the builder and the secondary constructor fill in the title,
	 * order and due date.
	 */
	@Expose
	@SerializedName("userQuestion")
	var itemTitle: String? = null
		private set

	@Expose
	@SerializedName("questionOrder")
	var itemOrder: String? = null
		private set

	@Expose
	@SerializedName("dueDate")
	var dueDate: String? = null
		private set

	/* Here is the private constructor for ChecklistCategoryItems */
	private constructor(
		moduleId: String,
		userId: String,
		categoryId: String,
		itemOrder: Int,
		projectId: String,
		checklistId: String,
		itemTitle: String
	) : this(moduleId, userId, categoryId, projectId, checklistId) {
		// The order is sent as text, so an order of 3 goes out as "3".
		this.itemOrder = itemOrder.toString()
		this.itemTitle = itemTitle
	}

	/**
	 * Builder pattern for building simple [PWAddChecklistCategoryItemRequest]
	 * instances
	 */
	class Builder(private val moduleId: String,
				  private val userId: String,
				  private val categoryId: String,
				  private val projectId: String,
				  private val checklistId: String) {

		companion object {
			/**
			 * The due date is sent as a four-digit year, then a two-digit month and a two-digit
			 * day, joined by hyphens.
			 */
			private const val DUE_DATE_FORMAT = "yyyy-MM-dd"
		}

		/**
		 * If no add method was called, build sends a questionOrder of "0" and a null title.
		 */
		private var itemOrder: Int = 0
		private var itemTitle: String? = null
		private var dueDate: Calendar? = null

		fun addChecklistCategoryItem(
			itemOrder: Int,
			itemTitle: String
		): Builder {
			this.itemOrder = itemOrder
			this.itemTitle = itemTitle
			return this
		}

		/**
		 * Only this overload sets dueDate. A later call to the two-argument form replaces the
		 * title and order but keeps any due date set earlier.
		 */
		fun addChecklistCategoryItem(
			itemOrder: Int,
			itemTitle: String,
			dueDate: Calendar
		): Builder {
			this.itemOrder = itemOrder
			this.itemTitle = itemTitle
			this.dueDate = dueDate
			return this
		}

		fun build(): PWAddChecklistCategoryItemRequest {

			val checklistCategoryItem = PWAddChecklistCategoryItemRequest(
				moduleId, userId, categoryId,
				projectId, checklistId
			)
			checklistCategoryItem.itemTitle = this.itemTitle
			checklistCategoryItem.itemOrder = this.itemOrder.toString()
			// The due date is formatted only when one was given; otherwise the request's dueDate
			// stays null.
			if (dueDate != null)
			checklistCategoryItem.dueDate =
				ProjectCommon.formatDate(this.dueDate!!.time, DUE_DATE_FORMAT)

			return checklistCategoryItem
		}
	}
}
