/*
 * A graph cell type for notes that adds nothing to DefaultGraphCell; its constructors pass the
 * user object and attribute map straight through.
 */
package com.obmerex.echain.workflow.studio;

import org.jgraph.graph.AttributeMap;
import org.jgraph.graph.DefaultGraphCell;

public class NoteCell extends DefaultGraphCell {
    public NoteCell() {
        this(null);
    }

    public NoteCell(Object userObject) {
        super(userObject);
    }

    public NoteCell(Object userObject, AttributeMap storageMap) {
        super(userObject, storageMap); 
    }

}
