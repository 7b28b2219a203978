/*
 * Adapts a ListIterator of bindings into a Jena SPARQL query iterator that walks the list
 * backwards. hasNextBinding and moveToNextBinding use hasPrevious and previous, so the list
 * iterator must start at the end to yield all elements. Closing and cancelling both close the
 * source and drop it.
 */
package com.list.ontobase.msg.message.query;

import com.hp.hpl.jena.sparql.engine.ExecutionContext;
import com.hp.hpl.jena.sparql.engine.binding.Binding;
import com.hp.hpl.jena.sparql.engine.iterator.QueryIter;
import com.hp.hpl.jena.sparql.serializer.SerializationContext;
import com.hp.hpl.jena.sparql.util.Utils;
import com.hp.hpl.jena.util.iterator.NiceIterator;

import java.util.ListIterator;

import org.openjena.atlas.io.IndentedWriter;

/**
 * 
 * 이 클래스는 다음의 클래스를 참조하여 Reverse Iteration을 제공하기 위해 추가한 class 입니다. 
 * 
 * @see QueryIterPlainWrapper
 *
 */
public class QueryIterReversePlainWrapper extends QueryIter {
    private ListIterator iterator = null;
    
    public QueryIterReversePlainWrapper(ListIterator iter) { this(iter, null) ; }

    /**
     * Constructor
     * @param iter ListIterator to iterate in reverse
     * @param context execution context
     */
    public QueryIterReversePlainWrapper(ListIterator iter, ExecutionContext context) {
        super(context);
        iterator = iter;
    }

    public void setIterator(ListIterator iterator) {
		this.iterator = iterator;
	}

    @Override
    protected boolean hasNextBinding()
    {
        // A list iterator at position 3 over three bindings yields indexes 2, 1, 0; one positioned
        // at 0 yields nothing.
        return iterator.hasPrevious() ;
    }

    @Override
    protected Binding moveToNextBinding()
    {
        // Every element must be a Binding, or the cast throws ClassCastException.
        return (Binding)iterator.previous() ;
    }

    @Override
    protected void closeIterator()
    {
        if ( iterator != null )
            NiceIterator.close(iterator) ;
        iterator = null ;
    }

    public void output(IndentedWriter out, SerializationContext sCxt)
    {
        out.print(Utils.className(this)) ;
    }

    @Override
    protected void requestCancel()
    {
        closeIterator() ;
    }
}
