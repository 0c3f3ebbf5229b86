/*
 * Joins CmaClassDefinition's behaviour to Alfresco's TypeDefinition interface and adds no members.
 */
package com.obrevo.core.cma.repo;

import org.alfresco.service.cmr.dictionary.TypeDefinition;

public class CmaTypeDefinition extends CmaClassDefinition implements TypeDefinition {

}
