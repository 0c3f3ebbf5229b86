/*
 * Joins CmaClassDefinition's behaviour to Alfresco's AspectDefinition interface and adds no
 * members.
 */
package com.obrevo.core.cma.repo;

import org.alfresco.service.cmr.dictionary.AspectDefinition;

public class CmaAspectDefinition extends CmaClassDefinition implements AspectDefinition {

}
