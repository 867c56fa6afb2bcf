/*
 * Source of named image streams, known by an id, along with the resource types it can supply.
 */
package com.elterel.resources;

import java.io.IOException;
import java.io.InputStream;

public interface AbstractResource {

    String getId();
	
	InputStream loadResource(String name) throws IOException;
	
	AbstractResourceType[] getAvailableResources();

}
