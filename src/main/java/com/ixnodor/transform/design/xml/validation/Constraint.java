/*
 * Holds one node of a schema content model: a compositor plus an ordered list of children, each
 * either a leaf object such as a NameInfo or a nested Constraint. Trees are built with addChild or
 * addConstraint and then normalized by eliminateRedundantConstraints, which splices nested
 * sequences into their parent and lifts a sequence's single child. replace swaps one named leaf
 * for another object anywhere below, and getAllFieldList reads the leaves back in order.
 */
package com.ixnodor.transform.design.xml.validation;

import com.ixnodor.transform.design.input.xml.NameInfo;
import com.ixnodor.transform.design.xml.Compositor;

import java.util.ArrayList;
import java.util.List;

public class Constraint implements CompositeConstraint
{
    /**
     * Raw list of mixed children whose order is kept and is the order getAllFieldList returns.
     * getValues hands out this list itself, so changes made through it change this node.
     */
    protected List fields = new ArrayList();
    protected Compositor compositor = Compositor.SEQUENCE;

    public Constraint( Compositor compositor )
    {
        this.compositor = compositor;
    }

    public Constraint( Compositor compositor, List fields )
    {
        this.compositor = compositor;
        this.fields.addAll( fields );
    }

    public void setCompositor( Compositor compositor )
    {
        this.compositor = compositor;
    }

    public void addAll( List values )
    {
        fields.addAll( values );
    }

    /**
     * Depth-first search in list order that replaces only the first leaf equal to nameInfo and
     * then stops. Nested children are searched only when they are Constraint instances. For [a,
     * CHOICE[b, c]] with nameInfo c, a is compared first, then the nested choice replaces c and
     * true is passed up; false means nothing matched.
     */
    public boolean replace( NameInfo nameInfo, Object replacementConstraint )
    {
        for ( int i = 0; i < fields.size(); i++ )
        {
           Object o = fields.get( i );
           if ( o instanceof NameInfo )
           {
               NameInfo name = ( NameInfo )o;
               if ( name.equals( nameInfo ) )
               {
                   fields.set( i, replacementConstraint );
                   return true;
               }
           }
           else if ( o instanceof Constraint )
           {
                 Constraint compositeConstraint  = ( Constraint )o;
               if ( compositeConstraint.replace( nameInfo, replacementConstraint ) )
               {
                   return true;
               }
           }
                 
        }
        return false;
    }

    public String getName()
    {
        // The name follows the compositor, so it changes when eliminateRedundantConstraints takes
        // over a child's compositor.
        return compositor.toString();
    }

    public Compositor getCompositor()
    {
        return compositor;
    }

    public boolean hasValues()
    {
        if ( fields.size() > 0 )
            return true;

        return false;
    }

    public boolean hasConstraints()
    {
        if ( getValues().size() > 0 )
            return true;

        return false;
    }
 
    public List getValues()
    {
        return fields;
    }

    public void addChild( Object elementText )
    {
        fields.add( elementText );
    }

    public void addConstraint( CompositeConstraint compositeConstraint )
    {
        addChild( compositeConstraint );
    }

    /**
     * Eliminate Redundant Constraint objects .i.e.
     * A sequence should not directly contain other sequence.
     * A sequence should not contain a single constraint.
     */
    public void eliminateRedundantConstraints()
    {
        if ( compositor == Compositor.SEQUENCE )
        {
            // Splices each direct SEQUENCE child into this list at its own position. For [a,
            // SEQ[b, c], d]: at i = 1 the child is removed, giving [a, d], b and c are inserted at
            // 1, giving [a, b, c, d], and i becomes 1 + 2 - 1 = 2, so the loop's increment resumes
            // at d. An empty child gives i = 0, and the loop then checks index 1, which now holds
            // d.
            for (int i = 0; i < fields.size(); i++)
            {
                Object o = fields.get(i);
                if ( o instanceof Constraint )
                {
                    Constraint compositeConstraint = ( Constraint )o;
                    if ( compositeConstraint.getCompositor() == Compositor.SEQUENCE )
                    {
                        // i is index of the object
                        fields.remove( o );
                        List values = compositeConstraint.getValues();
                        fields.addAll( i, values );
                        // skip the objects that have been already checked
                        i += values.size() - 1;
                    }
                }

            }
        }

        // Each remaining nested Constraint, CHOICE ones included, is then normalized on its own,
        // so lower levels are settled before this node's single-child check below.
        for (int i = 0; i < fields.size(); i++)
        {
            Object o = fields.get( i );
            if ( o instanceof Constraint )
            {
                Constraint compositeConstraint = ( Constraint )o;
                compositeConstraint.eliminateRedundantConstraints();
            }

        }

        // A sequence holding only one constraint takes over that constraint's compositor and values
        if ( fields.size() == 1 && compositor == Compositor.SEQUENCE )
        {
            Object o = fields.get( 0 );
            if ( o instanceof Constraint )
            {
                Constraint c = ( Constraint )o;
                // For SEQ[CHOICE[x, y]] this node becomes CHOICE[x, y], and the child object
                // itself is dropped.
                compositor = c.getCompositor();
                fields.remove( 0 );
                fields.addAll( c.getValues() );
            }

        }
    }

    /*
    * Must be called after the recursive constraints are removed
    */
    public List getAllFieldList()
    {
        // Collects leaves depth-first, left to right: SEQ[a, CHOICE[b, c], d] yields [a, b, c, d].
        // Nested nodes are never added themselves.
        List toRet = new ArrayList();
        getAllFieldList( this, toRet );
        return toRet;
    }

    private void getAllFieldList( CompositeConstraint compositeConstraint, List toRet )
    {
        List values = compositeConstraint.getValues();
        for ( int j = 0; j < values.size(); j++)
        {
            Object o = values.get( j );
            if ( o instanceof CompositeConstraint )
            {
                getAllFieldList( ( CompositeConstraint )o, toRet );
            }
            else
                toRet.add( o );
        }
    }

    /**
    * Create a constraint with specified Compositor.
    * @param name type name of the compositor.
    * @return CompositeConstraint of the specified name.
    * @throws IllegalArgumentException if illegal name is specified.
    */
    public static CompositeConstraint createConstraint(String name) throws IllegalArgumentException
    {
        // Any exception from the Compositor lookup is turned into an IllegalArgumentException that
        // names the rejected input.
        try
        {
            Compositor c = Compositor.valueOf(name);
            return new Constraint( c );
        }
        catch (Exception ex)
        {
            throw new IllegalArgumentException( new StringBuffer("Unable to create constraint object with name ").append(name).toString() );
        }
    }

    /**
    * Create constraint with specified Compositor.
    * @param c Compositor of the new Composite.
    * @return CompositeConstraint created.
    */
    public CompositeConstraint createConstraint(Compositor c) throws IllegalArgumentException
    {
        // Neither reads nor changes this object; it returns a fresh empty Constraint.
        return new Constraint( c );
    }
}
