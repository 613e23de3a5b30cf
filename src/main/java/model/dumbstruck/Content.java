/*
 * Holds a photo or video post: its creator, media, thumbnail and annotation paths, caption, public
 * reaction count and visibility. It is registered for JSON under the type name content. A bare
 * numeric id can be deserialised into an instance through the JsonCreator constructor. The copy
 * constructor gives the creator its own User copy and copies the other fields directly.
 */
package model.dumbstruck;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonTypeName;

import java.io.Serializable;

import model.appserver.QueryStringIgnore;
import model.appserver.QueryStringParam;

@JsonTypeName(Content.TYPE_NAME)
public class Content extends PlayableDumbstruckObject implements Serializable {

    /**
     * Intended values for typeId; the setter accepts any byte.
     */
    public static final byte
        TYPE_PHOTO = 0,
        TYPE_VIDEO = 1;

    public static final String TYPE_NAME = "content";

    private User creator;
    private byte typeId;
    private String path, thumb, annotationImage, caption;
    private int numPublicReactions;
    /**
     * A boxed Boolean, so isPublicFlag can return null, and unboxing that result throws.
     */
    private Boolean publicFlag;

    public Content() {}

    /**
     * Lets Jackson build a Content from a plain numeric JSON value, producing an object that
     * carries only the id.
     */
    @JsonCreator
    public Content(long id) {
        super(Long.valueOf(id));
    }

    @QueryStringIgnore
    public User getCreator() {
        return creator;
    }

    public void setCreator(User creator) {
        this.creator = creator;
    }

    @QueryStringParam(key="path")
    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    @QueryStringParam(key="thumbPath")
    public String getThumb() {
        return thumb;
    }

    public void setThumb(String thumb) {
        this.thumb = thumb;
    }

    @QueryStringParam(key="annotationPath")
    public String getAnnotationImage() {
        return annotationImage;
    }

    public void setAnnotationImage(String annotationImage) {
        this.annotationImage = annotationImage;
    }

    public String getCaption() {
        return caption;
    }

    public void setCaption(String caption) {
        this.caption = caption;
    }

    public int getNumPublicReactions() {
        return numPublicReactions;
    }

    public void setNumPublicReactions(int numPublicReactions) {
        this.numPublicReactions = numPublicReactions;
    }

    public Boolean isPublicFlag() {
        return publicFlag;
    }

    public void setPublicFlag(Boolean publicFlag) {
        this.publicFlag = publicFlag;
    }

    public byte getTypeId() {
        return typeId;
    }

    public void setTypeId(byte typeId) {
        this.typeId = typeId;
    }

    /**
     * The creator becomes a new User so that later edits do not reach the source; the strings and
     * the Boolean are immutable and shared. A null source leaves every field at its default.
     */
    public Content(Content other) {
        super(other);
        if (other != null) {
            this.creator = other.creator != null ? new User(other.creator) : null;
            this.path = other.path;
            this.thumb = other.thumb;
            this.annotationImage = other.annotationImage;
            this.caption = other.caption;
            this.numPublicReactions = other.numPublicReactions;
            this.publicFlag = other.publicFlag;
            this.typeId = other.typeId;
        }
    }

}
