/*
 * Stand-in for WindowBuilder's ResourceManager (org.eclipse.wb.swt), which no registry serves.
 * Written from this project's calls: image descriptors of package resources.
 */
package org.eclipse.wb.swt;

import org.eclipse.jface.resource.ImageDescriptor;

public class ResourceManager extends SWTResourceManager {

	public static ImageDescriptor getImageDescriptor(Class<?> clazz, String name) {
		return ImageDescriptor.createFromFile(clazz, name);
	}
}
