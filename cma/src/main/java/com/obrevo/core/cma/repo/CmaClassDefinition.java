package com.obrevo.core.cma.repo;

/**
 * Base class of the class definitions (aspects and types) of the repository.
 */
public class CmaClassDefinition {

}
