/*
 * Describes the resources shown in the market screen; it is Serializable so it can be passed as an
 * Intent extra and indexed from 0 to resCount() - 1.
 */
package com.elterel.market;

import com.elterel.resources.AbstractResource;
import com.elterel.resources.AbstractResourceType;

import java.io.Serializable;

public interface ResourceContext extends Serializable {
    int resCount();
    AbstractResource getResource(int index);
    String[] getSampleCardNames();
    AbstractResourceType getCardsResourceType();
    AbstractResourceType getShirtResourceType();
}
