/*
 * Parcelable Gson model of a bibliography evaluation: an overall score, four nested component
 * scores, and spokenScore, a list of texts that each text getter indexes into. Each getter floors
 * its numeric score and uses it as an index, so spokenScore must be set before any getter is read.
 * Writing to and reading from a Parcel walk the fields in the same fixed order.
 */
package com.melvivik.writer.lib.projects.model.bibliography

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class PWBibliographySummary() : Parcelable {

    /**
     * Filled from the JSON key "obs"; overallBibliographyScoreText throws if it is still null.
     */
    @Expose
    @SerializedName("obs")
    var overallBibliographyScore: Double? = null

    @Expose
    var percentDatabase: PWPercentDatabase? = null

    /**
     * The JSON key is "sourceCount", and this one object supplies both the count and the source
     * score.
     */
    @Expose
    @SerializedName("sourceCount")
    var sourceSummary: PWSourceSummary? = null

    @Expose
    var sourceDiversity: PWSourceDiversity? = null

    @Expose
    var spokenScore: List<String>? = null

    @Expose
    var websiteCredibility: PWWebsiteCredibility? = null

    /**
     * Reads in exactly the order writeToParcel writes, and loads each nested Parcelable with its
     * own class loader.
     */
    protected constructor(sourceStream: Parcel) : this() {
        overallBibliographyScore = sourceStream.readValue(Double::class.java.classLoader) as Double?
        percentDatabase = sourceStream.readParcelable<PWPercentDatabase>(PWPercentDatabase::class.java.classLoader)
        sourceSummary = sourceStream.readParcelable<PWSourceSummary>(PWSourceSummary::class.java.classLoader)
        sourceDiversity = sourceStream.readParcelable<PWSourceDiversity>(PWSourceDiversity::class.java.classLoader)
        spokenScore = sourceStream.createStringArrayList()
        websiteCredibility = sourceStream.readParcelable<PWWebsiteCredibility>(PWWebsiteCredibility::class.java.classLoader)
    }

    /**
     * Floors the score to pick an entry. For example, 2.7 floors to 2 and returns textArray[2],
     * while a score at or beyond the list size throws IndexOutOfBoundsException.
     */
    private fun scoreValue(scoreInput: Double, textArray: List<String>): String {

        val scoreFloor = Math.floor(scoreInput)
        val score = scoreFloor.toInt()

        return textArray[score]
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * A missing percentDatabase counts as score 0 and yields spokenScore[0], but an object that is
     * present with a null score throws at the !!; the getters below follow the same rule.
     */
    val databaseScore: String
        get() {
            var database = 0.0
            if (percentDatabase != null) {
                database = percentDatabase?.score!!.toDouble()
            }
            return scoreValue(database, spokenScore!!)
        }

    val overallBibliographyScoreText: String
        get() = scoreValue(overallBibliographyScore!!, spokenScore!!)

    /**
     * Returns 0 when sourceSummary is absent and throws if it is present with a null count.
     */
    val sourceCount: Int
        get() {
            var sourceCount = 0
            if (sourceSummary != null) {
                sourceCount = sourceSummary?.sourceCount!!
            }
            return sourceCount
        }

    val sourceDiversityScore: String
        get() {
            var sourceDiversity = 0.0
            if (this.sourceDiversity != null) {
                sourceDiversity = this.sourceDiversity?.score!!.toDouble()
            }
            return scoreValue(sourceDiversity, spokenScore!!)
        }

    val sourceScore: String
        get() {
            var source = 0.0
            if (sourceSummary != null) {
                source = sourceSummary?.score!!.toDouble()
            }
            return scoreValue(source, spokenScore!!)
        }

    val websiteCredibilityScore: String
        get() {
            var webCredibility = 0.0
            if (websiteCredibility != null) {
                webCredibility = websiteCredibility?.score!!
            }
            return scoreValue(webCredibility, spokenScore!!)
        }

    /**
     * Parcel values are read back by position, so this order must match the Parcel constructor;
     * writeValue keeps a null Double distinct from a number.
     */
    override fun writeToParcel(destinationStream: Parcel, flags: Int) {
        destinationStream.writeValue(overallBibliographyScore)
        destinationStream.writeParcelable(percentDatabase, flags)
        destinationStream.writeParcelable(sourceSummary, flags)
        destinationStream.writeParcelable(sourceDiversity, flags)
        destinationStream.writeStringList(spokenScore)
        destinationStream.writeParcelable(websiteCredibility, flags)
    }

    /**
     * Android looks up this factory by the name CREATOR to rebuild instances from a Parcel.
     */
    companion object CREATOR : Parcelable.Creator<PWBibliographySummary> {
        override fun createFromParcel(source: Parcel): PWBibliographySummary {
            return PWBibliographySummary(source)
        }

        override fun newArray(size: Int): Array<PWBibliographySummary?> {
            return arrayOfNulls(size)
        }
    }
}
