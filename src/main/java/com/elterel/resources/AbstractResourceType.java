/*
 * Names a resource kind by id and lists the resource names to load for it, with a scale mode that
 * the manager's switch reads. Equality and hash use only the id, so two types with the same id but
 * different names count as one key in maps and sets.
 */
package com.elterel.resources;

public final class AbstractResourceType {

	/**
	 * Scale modes: an exact width and height, or a fixed height with the width following the
	 * aspect ratio.
	 */
	public static final int SCALE_EXACTLY = 0;
	public static final int SCALE_FIXED_HEIGHT = 1;

	private final String mId;
	private final String[] mResNames;
	private final int mScaleType;
	
	public AbstractResourceType(String id, String resName, int scaleType) {
		mId = id;
		mResNames = new String[] {resName};
		mScaleType = scaleType;
	}
	
	public AbstractResourceType(String id, String[] resNames, int scaleType) {
		mId = id;
		// The array is stored as passed, without a copy, so later changes to it show through.
		mResNames = resNames;
		mScaleType = scaleType;
	}
	
	public String id() {
		return mId;
	}

	public String getName(int index) {
		return mResNames[index];
	}
	
	public int getNameCount() {
		return mResNames.length;
	}
	
	public int getScaleType() {
		return mScaleType;
	}

	@Override
	public String toString() {
		return "AbstractResourceType [mName=" + mId + "]";
	}

    @Override
    public int hashCode() {
        return mId.hashCode();
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        } else if (obj == null) {
            return false;
        } else if (getClass() != obj.getClass()) {
            return false;
        } else {
            final AbstractResourceType other = (AbstractResourceType)obj;
            if (mId == null) {
                if (other.mId != null) {
                    return false;
                }
            } else if (!mId.equals(other.mId)) {
                return false;
            }
        }
        return true;
    }
}
