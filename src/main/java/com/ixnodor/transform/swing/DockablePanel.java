/*
 * Hosts several named components in one panel and shows one at a time under a heading bar whose
 * title, icon, pin button and close button follow the current selection. Components are registered
 * in insertion order in componentInfos, each with a ShowHideWindowAction; the heading's click
 * menu, the close button and the speedbar all route through these actions to toggle visibility and
 * selection. Showing and hiding go through setVisible, which delegates to JVSplitPane, and each
 * component's split size is saved when it is switched out or hidden and restored when it comes
 * back. While the panel is displayed with focus highlighting on, a half-second timer polls the
 * frame's focus owner to highlight the heading and to auto-hide an unpinned panel. saveState and
 * restoreState persist the pin flag and per-component sizes under keys prefixed by the panel name.
 */
package com.ixnodor.transform.swing;

import com.ixnodor.transform.swing.help.HelpManager;
import com.ixnodor.transform.swing.icon.VerticalTextIcon;
import com.ixnodor.transform.util.ISection;
import com.ixnodor.transform.util.SequencedHashMap;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComponent;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JRootPane;
import javax.swing.JToolBar;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

/**
 * Children are the heading, placed north or west by orientation, and mainPanel in the center,
 * which holds only the current component.
 */
public class DockablePanel extends JPanel
{

    /**
     * Shows the current component's title and icon and carries the pin and close buttons; its
     * selected state marks that focus is inside this panel.
     */
    private HeadingBar heading;
    /**
     * True means auto-hide is off; when false, testFocus hides the panel once focus moves
     * elsewhere in the frame.
     */
    boolean pinned = true;
    /**
     * isHeaderVisible and setHeaderVisible read and write the heading's visibility directly, not
     * this field.
     */
    boolean headerVisible = true;
    
    /**
     * Field initializers run before the constructor body, so both icons are loaded by the time the
     * constructor calls setPinIcon; this one is shown while pinned, autoHideOffIcon while
     * unpinned.
     */
    private ImageIcon autoHideIcon = ImageUtils.getImage("/images/autohide.gif", getClass());
    private ImageIcon autoHideOffIcon = ImageUtils.getImage("/images/autohideoff.gif", getClass());
    /**
     * Created with autoHideIcon for all three icons; setPinIcon then overrides the button's icons
     * to match the pin state.
     */
    ExtendedAction pinAction;
    AbstractButton pinButton;
    /**
     * Only the current component sits here, at CENTER; setCurrentComponent swaps it.
     */
    private JPanel mainPanel = new JPanel( new BorderLayout() );
    /**
     * Maps component name to ComponentInfo in insertion order, so getValue(0) and index lookups
     * follow registration order; adding an existing name replaces its entry.
     */
    SequencedHashMap componentInfos = new SequencedHashMap();
    /**
     * The component shown in mainPanel; it becomes null only when no components are registered.
     */
    private Component currentComponent;
    
    /**
     * Non-null only between startTimer and stopTimer; addNotify checks for null so it never starts
     * a second timer.
     */
    Timer timer;
    private String name;
    /**
     * HORIZONTAL puts the heading on top; any other value puts it on the left.
     */
    private int orientation;
    private boolean focusHighlighting = true;
    
    /**
     * Delegates with allowClose set to true, so the heading gets a close listener.
     */
    public DockablePanel( String name, int orientation )
    {
        this( name, orientation, true );
    }
    
    /**
     * The pin button must exist before setPinIcon runs, since that method dereferences it and also
     * installs mainPanel in the center.
     */
    public DockablePanel( String name, int orientation, boolean allowClose )
    {
        this.name = name;
        this.orientation = orientation;
        heading = new HeadingBar( name, orientation );
        heading.setIconAlignment( SwingConstants.LEFT );
        setLayout( new BorderLayout( 0, 0 ) );
        if ( orientation == SwingConstants.HORIZONTAL )
        {
            add(heading, BorderLayout.NORTH );
        }
        else
        {
            add(heading, BorderLayout.WEST );
        }
        
        // Toggles the pin state, then makes the panel and its current component visible;
        // setVisible returns at once when the panel is already shown.
        pinAction = new ExtendedAction( "Pin", autoHideIcon, autoHideIcon, autoHideIcon )
        {
            public void actionPerformed( ActionEvent event )
            {
                setPinned( ! pinned );
                DockablePanel.this.setVisible(true);
                if ( currentComponent != null )
                {
                    currentComponent.setVisible(true);
                }
            }
        };
        
        // The returned button is kept so setPinIcon can swap its icons and tooltip and
        // setPinButtonVisible can hide it.
        pinButton = heading.addAction( pinAction, 0 );
        pinButton.setOpaque(false);
        setPinIcon();

        // The close button runs the selected component's ShowHideWindowAction; while the panel is
        // shown that component counts as visible, so the toggle hides the panel.
        if ( allowClose )
        {
            setCloseListener( new ActionListener( )
            {
                public void actionPerformed( ActionEvent e )
                {
                    ComponentInfo cmpInfo = getSelectedComponentInfo();
                    if ( cmpInfo != null )
                    {
                        ExtendedAction action = cmpInfo.getAction();
                        action.actionPerformed( e );
                    }
                }
            } );
        }
        
        // Any click on the heading, with any mouse button, opens the component menu at the click
        // point.
        heading.addMouseListener( new MouseAdapter()
        {
            public void mouseClicked( MouseEvent e )
            {
                showTaskMenus( e.getPoint() );
            }
        } );
    }

    public boolean isFocusHighlighting()
    {
        return focusHighlighting;
    }

    /**
     * Forwards disposal, in registration order, to each component that implements
     * DockableComponentLifeCycle.
     */
    public void onDispose()
    {
        Iterator iterator = componentInfos.keySet().iterator();
        while( iterator.hasNext() )
        {
            String name = (String) iterator.next();
            ComponentInfo cmpInfo = (ComponentInfo) componentInfos.get(name);
            Component component = cmpInfo.getComponent();
            if ( component instanceof DockableComponentLifeCycle )
            {
                DockableComponentLifeCycle dockableComp = (DockableComponentLifeCycle) component;
                dockableComp.onDispose();
            }
        }
    }
    
    /**
     * Turning highlighting off stops the polling timer and clears the heading highlight; turning
     * it on does not start the timer here, only addNotify does.
     */
    public void setFocusHighlighting(boolean focusHighlighting)
    {
        this.focusHighlighting = focusHighlighting;
        if ( ! focusHighlighting )
        {
            stopTimer();
            heading.setSelected(false);
        }
    }
    
    public String getPanelName()
    {
        return name;
    }
    
    /**
     * Builds one checkbox item per component, checked for the selected one, each delegating to
     * that component's toggle action. With A selected and shown, choosing B shows the panel and
     * selects B, while choosing A hides the panel.
     */
    private void showTaskMenus(Point point)
    {
        JPopupMenu menu = new JPopupMenu();
        
        Iterator iterator = componentInfos.keySet().iterator();
        while( iterator.hasNext() )
        {
            String name = (String) iterator.next();
            ComponentInfo cmpInfo = (ComponentInfo) componentInfos.get(name);
            final ExtendedAction cmpAction = cmpInfo.getAction();
            JCheckBoxMenuItem menuItem = new JCheckBoxMenuItem( 
                    new ExtendedAction(name, null) 
                        {
                            public void actionPerformed(ActionEvent actionEvent)
                            {
                                cmpAction.actionPerformed(actionEvent);
                            }
                        } );
            menuItem.setSelected( isSelectedComponent(name) );
            menu.add(menuItem);
        }
        
        menu.show(heading, (int) point.getX(), (int) point.getY() );
    }

    public void setPinButtonVisible( boolean visible )
    {
        pinButton.setVisible(visible);
    }
    
    /**
     * saveComponentSize runs first so the split size of the visible selection is captured. Keys
     * look like "Left.pin" and "Left.Outline.width"; a 250x400 component named Outline in panel
     * Left stores width 250 and height 400. Sizes still at 0x0 are skipped.
     */
    public void saveState(ISection section)
    {
        saveComponentSize();
        String panelName = getPanelName();
        section.addKeyBoolValue( panelName + ".pin", isPinned() );
        Iterator iterator = componentInfos.values().iterator();
        while( iterator.hasNext() )
        {
            ComponentInfo  componentInfo = (ComponentInfo) iterator.next();
            Dimension dimension = componentInfo.getDimension();
            if ( dimension.width > 0 || dimension.height > 0 )
            {
                section.addKeyIntValue( panelName + "." + componentInfo.getName() + ".width", (int) dimension.getWidth() );
                section.addKeyIntValue( panelName + "." + componentInfo.getName() + ".height", (int) dimension.getHeight() );
            }
        }
    }
    
    /**
     * The pin flag defaults to true. A missing width falls back to the current width raised to at
     * least 300 (a current width of 0 gives 300), and a missing height falls back to the current
     * height. The selected component's size is then applied to the split pane.
     */
    public void restoreState(ISection section)
    {
        String panelName = getPanelName();
        boolean pinned = section.getKeyBoolValue( panelName + ".pin", true );
        setPinned(pinned);
        Iterator iterator = componentInfos.values().iterator();
        while( iterator.hasNext() )
        {
            ComponentInfo  componentInfo = (ComponentInfo) iterator.next();
            Dimension dimension = componentInfo.getDimension();
            int currentWidth = (int) dimension.getWidth();
            currentWidth = Math.max( currentWidth, 300 );
            int width = section.getKeyIntValue( panelName + "." + componentInfo.getName() + ".width", currentWidth );
            int height = section.getKeyIntValue( panelName + "." + componentInfo.getName() + ".height", (int) dimension.getHeight() );
            componentInfo.setDimension( new Dimension(width, height) );
        }

        restoreComponentSize();
    }
    
    public boolean isHeaderVisible()
    {
        return heading.isVisible();
    }
    
    public void setHeaderVisible(boolean headerVisible)
    {
        heading.setVisible(headerVisible);
    }
    
    /**
     * Pinned shows autoHideIcon with the tooltip "Auto Hide Disabled"; unpinned shows
     * autoHideOffIcon with "Auto Hide Enabled". It also adds mainPanel at CENTER, which is how the
     * constructor installs it; Container.add removes an existing child before adding it again, so
     * later calls leave a single copy.
     */
    private void setPinIcon()
    {
        if ( pinned )
        {
            pinButton.setIcon(autoHideIcon);
            pinButton.setRolloverIcon(autoHideIcon);
            pinButton.setDisabledIcon(autoHideIcon);
            pinButton.setToolTipText( "Auto Hide Disabled" );
        }
        else
        {
            pinButton.setIcon(autoHideOffIcon);
            pinButton.setRolloverIcon(autoHideOffIcon);
            pinButton.setDisabledIcon(autoHideOffIcon);
            pinButton.setToolTipText( "Auto Hide Enabled" );
        }
        add(mainPanel, BorderLayout.CENTER );
    }
    
    private void setTitle( String text, Icon icon )
    {
        heading.setHeading(text, icon);
    }
    
    private String getTitle()
    {
        return heading.getText();
    }
    
    private ComponentInfo getComponentInfo( String name )
    {
        return (ComponentInfo) componentInfos.get(name);
    }
    
    /**
     * Copies the keys into a list in sequence order; an index at or past the size returns null,
     * and the index must not be negative.
     */
    private ComponentInfo getComponentInfo( int index )
    {
        ArrayList arrayList = new ArrayList( componentInfos.keySet() );
        if ( index < arrayList.size() )
        {
            String name = (String) arrayList.get(index);
            return (ComponentInfo) componentInfos.get(name);
        }
        return null;
    }
    
    /**
     * Searches by identity (==), not equals, and returns the registered name, or null for an
     * unregistered component.
     */
    private String getWindowName( Component cmp )
    {
        Iterator it = componentInfos.entrySet().iterator();
        Map.Entry entry;
        
        while( it.hasNext() )
        {
            entry = (Map.Entry) it.next();
            if ( ((ComponentInfo) entry.getValue()).getComponent() == cmp )
            {
                return (String) entry.getKey();
            }
        }
        return null;
    }
    
    /**
     * The same identity search as getWindowName, returning the ComponentInfo itself.
     */
    private ComponentInfo getWindowInfo( Component cmp )
    {
        Iterator it = componentInfos.entrySet().iterator();
        Map.Entry entry;
        
        while( it.hasNext() )
        {
            entry = (Map.Entry) it.next();
            if ( ((ComponentInfo) entry.getValue()).getComponent() == cmp )
            {
                return (ComponentInfo) entry.getValue();
            }
        }
        return null;
    }
    
    public void addComponent( String name, String accelerator, Component cmp )
    {
        addComponent(name, accelerator, cmp, null);
    }
    
    /**
     * Uses the name as the heading title as well.
     */
    public void addComponent( String name, String accelerator, Component cmp, Icon icon )
    {
        addComponent(name, name, accelerator, cmp, icon);
    }

    /**
     * The name is both the map key and the action's name, while the title only feeds the heading.
     * Each component gets its own ShowHideWindowAction carrying the optional accelerator string.
     */
    public void addComponent( String name, String title, String accelerator, Component cmp, Icon icon )
    {
        ShowHideWindowAction action = new ShowHideWindowAction( name, accelerator, cmp );
        action.setIcon(icon);
        ComponentInfo info = new ComponentInfo( name, title, cmp, icon, action );

        componentInfos.put(name, info);
        if ( componentInfos.size() == 1 )
        {
            // The first added component is the default active component.
            setCurrentComponent(cmp);
        }
    }
    
    public void removeComponent( String name )
    {
        ComponentInfo cmpInfo = getComponentInfo( name );
        if ( cmpInfo != null )
        {
            removeComponent( cmpInfo.getComponent() );
        }
    }
    
    public Component getComponent( String name )
    {
        ComponentInfo cmpInfo = getComponentInfo( name );
        if ( cmpInfo != null )
        {
            return cmpInfo.getComponent();
        }
        return null;
    }
    
    public void removeComponent( Component cmp )
    {
        // The component is unregistered; when it was the current one, the first remaining
        // component takes its place.
        componentInfos.remove( getWindowName(cmp) );
        if ( cmp == currentComponent )
        {
            // currentComponent still refers to the removed component here, so setCurrentComponent
            // takes it out of mainPanel before falling back to the first remaining entry.
            setCurrentComponent(null);
        }
    }
    

    public void setSelectedComponent( String name )
    {
        ComponentInfo cmpInfo = getComponentInfo(name);
        if ( cmpInfo != null )
        {
            setSelectedComponent(cmpInfo.getComponent());
        }
    }
    
    public void setSelectedComponent( int index )
    {
        ComponentInfo cmpInfo = getComponentInfo(index);
        if ( cmpInfo != null )
        {
            setSelectedComponent(cmpInfo.getComponent());
        }
    }
    
    /**
     * Components that are not registered are ignored, so the selection stays among the map's
     * entries.
     */
    public void setSelectedComponent( Component cmp )
    {
        if ( getWindowName( cmp ) != null )
        {
            setCurrentComponent(cmp);
        }
    }

    /**
     * Returns null when nothing is selected, that is, when the map is empty.
     */
    public String getSelectedComponent()
    {
        return getWindowName(currentComponent);
    }
    
    public ComponentInfo getSelectedComponentInfo( )
    {
        String name = getWindowName(currentComponent);
        if ( name != null )
        {
            return getComponentInfo(name);
        }
        return null;
    }

    /**
     * The name must be non-null because equals is called on it.
     */
    public boolean isSelectedComponent( String name )
    {
        
        return name.equals( getSelectedComponent() );
    }
    
    public boolean isSelectedComponent( int index )
    {
        ComponentInfo componentInfo = getComponentInfo(index);
        return componentInfo.getName().equals( getSelectedComponent() );
    }
    
    /**
     * True only while the panel is shown and this is the selected component; setSelectionState
     * uses it for the actions' check state.
     */
    public boolean isComponentVisible( String name )
    {
        if ( isVisible() )
        {
            return isSelectedComponent( name );
        }
        else
        {
            return false;
        }
    }

    /**
     * Showing makes the panel visible and then selects the index. Hiding hides the whole panel
     * only if the index is the selected one, so with A selected, hiding B leaves A on screen. The
     * action check states are refreshed either way.
     */
    public void setComponentVisible( final int index, final boolean visible )
    {
        SwingUtils.invokeAndWait(new Runnable() 
        {
            public void run() 
            {
                if ( visible )
                {
                    if (! isVisible() )
                    {
                        setVisible( true );
                    }
                    setSelectedComponent( index );
                }
                else
                {
                    if ( isSelectedComponent( index ) )
                    {
                        setVisible( false );
                    }
                }
        
                setSelectionState();
            }
        });
    }
    
    /**
     * The same show and hide rules as the index overload, keyed by name; an unknown name selects
     * nothing when shown.
     */
    public void setComponentVisible( final String name, final boolean visible )
    {
        SwingUtils.invokeAndWait(new Runnable() 
        {
            public void run() 
            {
                if ( visible )
                {
                    if (! isVisible() )
                    {
                        setVisible( true );
                    }
                    setSelectedComponent( name );
                }
                else
                {
                    if ( isSelectedComponent( name ) )
                    {
                        setVisible( false );
                    }
                }
        
                setSelectionState();
            }
        });
    }
    
    /**
     * The outgoing size is saved while currentComponent still names the old selection, and the new
     * size is restored at the end, after currentComponent is updated, so each reads its own
     * ComponentInfo.
     */
    private void setCurrentComponent( Component cmp )
    {
        saveComponentSize();
        if ( currentComponent != null )
        {
            mainPanel.remove(currentComponent);
        }

        // A null request, from removal, falls back to the first registered component; with none
        // left, the heading is cleared to an empty title and no icon.
        if ( cmp == null && componentInfos.size() > 0 )
        {
            cmp = ((ComponentInfo)componentInfos.getValue(0)).getComponent();
        }
    
        String title = "";
        Icon icon = null;
        if ( cmp != null )
        {
            ComponentInfo info = getWindowInfo(cmp);
            title = info.getTitle();
            icon = info.getIcon();
            mainPanel.add( cmp, BorderLayout.CENTER );
        }
        setTitle( title, icon );

        currentComponent = cmp;
        // Focus goes to the primary component that a DockableComponent names, otherwise it is
        // transferred into the current component.
        Component primaryComponent = getPrimaryComponent();
        if ( primaryComponent != null )
        {
            primaryComponent.requestFocus();
        }
        else
        {
            SwingUtils.transferFocus( (Container) currentComponent );
        }
        // onVisible(true) is called on every switch to this component, whether or not the panel is
        // shown.
        if ( currentComponent instanceof DockableComponentLifeCycle )
        {
            DockableComponentLifeCycle dockableComp = (DockableComponentLifeCycle) currentComponent;
            dockableComp.onVisible(true);
        }
        mainPanel.validate();
        mainPanel.repaint();
        setSelectionState();
        
        restoreComponentSize();
    }
    
    private Component getPrimaryComponent()
    {
        Component primaryComponent = null;
        if ( currentComponent instanceof DockableComponent )
        {
            DockableComponent dc = (DockableComponent) currentComponent;
            primaryComponent = dc.getPrimaryComponent();
        }
        return primaryComponent;
    }
    
    public List getComponentNames()
    {
        return new ArrayList( componentInfos.keySet() );
    }
    
    /**
     * Marks each action selected only if its component is the shown selection, so at most one
     * action is selected, since names are unique keys, and none while the panel is hidden.
     */
    private void setSelectionState()
    {
        Iterator it = componentInfos.entrySet().iterator();
        Map.Entry entry;
        while( it.hasNext() )
        {
            entry = (Map.Entry) it.next();
            ComponentInfo componentInfo = (ComponentInfo) entry.getValue();
            boolean visible = isComponentVisible( componentInfo.getName() );
            componentInfo.getAction().setSelected(visible);
        }
    }
    
    private void setCloseListener( ActionListener listener )
    {
        heading.setCloseListener(listener);
    }
    
    /**
     * Polling starts when the panel joins a displayable hierarchy and stops in removeNotify, so a
     * detached panel never polls focus.
     */
    public void addNotify()
    {
        super.addNotify();
        if ( focusHighlighting && timer == null )
        {
            startTimer();
        }
    }
    
    public void removeNotify()
    {
        super.removeNotify();
        stopTimer();
    }
    
    private void stopTimer()
    {
        if ( timer != null )
        {
            timer.stop();
            timer = null;
        }
    }
    
    /**
     * A repeating Swing timer fires on the event dispatch thread every 500 ms, and each tick calls
     * testFocus.
     */
    private void startTimer()
    {
        timer = new Timer( 500, new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                testFocus();
            }
        } );
        timer.setRepeats(true);
        timer.start();
    }
    
    public ExtendedAction getComponentAction( String name )
    {
        ComponentInfo info = getComponentInfo(name);
        if ( info != null )
        {
            return info.getAction();
        }
        return null;
    }
    
    public Icon getComponentIcon( String name )
    {
        ComponentInfo info = getComponentInfo(name);
        if ( info != null )
        {
            return info.getIcon();
        }
        return null;
    }
    
    public String getComponentAccelaratorKey( String name )
    {
        ComponentInfo info = getComponentInfo(name);
        if ( info != null )
        {
            return info.getAccelaratorKey();
        }
        return null;
    }

    /**
     * Fills the array in registration order; getAction refreshes each action's help id on the way.
     */
    public ExtendedAction[] getComponentActions()
    {
        ExtendedAction[] actions = new ExtendedAction[componentInfos.size()];
        int i = 0;
        Iterator it = componentInfos.entrySet().iterator();
        Map.Entry entry;
        
        while( it.hasNext() )
        {
            entry = (Map.Entry) it.next();
            ComponentInfo componentInfo = (ComponentInfo) entry.getValue();
            actions[i] = componentInfo.getAction();
            i++;
        }
        return actions;
    }
    
    public boolean isPinned()
    {
        return pinned;
    }
    
    /**
     * Changes only the flag and the button icons; the panel is neither shown nor hidden here.
     */
    public void setPinned(boolean pinned)
    {
        this.pinned = pinned;
        setPinIcon();
    }
    
    /**
     * Highlights the heading while focus is inside this panel and hides an
     * unpinned panel once focus has moved to another part of the frame.
     */
    void testFocus()
    {
        // A hidden panel keeps its highlight state and is never auto-hidden again.
        if ( ! isVisible() )
        {
            return;
        }
        // focusWithSameTabPane starts true, but when there is no frame or no focus owner, noFocus
        // is set, so the final highlight is still off.
        boolean focusWithCommandItems = false;
        boolean focusWithSameTabPane = true;
        boolean focusWithAnotherDocPane = false;
        Frame frame = (Frame) SwingUtils.getAncestorOfClassInclusive(Frame.class, this);
        
        boolean noFocus = false;
        if ( frame != null )
        {
            Component cmp = frame.getFocusOwner();
            if ( cmp != null )
            {
                focusWithSameTabPane = SwingUtilities.isDescendingFrom(cmp, this);
                if ( ! focusWithSameTabPane )
                {
                    // Focus on the menu bar, a toolbar, a menu item or the root pane counts as
                    // using commands, which must not trigger auto-hide.
                    if ( SwingUtils.getAncestorOfClassInclusive( JMenuBar.class, cmp) != null 
                            || SwingUtils.getAncestorOfClassInclusive( JToolBar.class, cmp) != null
                            || SwingUtils.getAncestorOfClassInclusive( JMenuItem.class, cmp) != null
                            || cmp instanceof JRootPane )
                    {
                        focusWithCommandItems = true;
                    }
                    // The ancestor search includes cmp itself, so focus on any DockablePanel, or
                    // inside one, keeps this one open.
                    if ( SwingUtils.getAncestorOfClassInclusive( DockablePanel.class, cmp) != null )
                    {
                        focusWithAnotherDocPane = true;
                    }
                }
            }
            else
            {
                noFocus = true;
            }
        }
        else
        {
            noFocus = true;
        }
        
        // An unpinned panel reacts only when focus is known to sit elsewhere in the frame, for
        // example in an editor area, and not on commands or another dockable panel.
        if ( ! pinned )
        {
            if ( ! focusWithSameTabPane 
                    && ! focusWithCommandItems
                    && ! focusWithAnotherDocPane
                    && ! noFocus ) 
            {
                heading.buttonClicked();
            }
        }
        // The heading is highlighted only while the focus owner lies inside this panel.
        boolean focused = focusWithSameTabPane && ! noFocus;
        heading.setSelected( focused );
    }
    
    /**
     * Re-entrancy flag: true while showDockablePane0 runs, so the split pane's nested call reaches
     * the superclass directly.
     */
    boolean inCall = false;    
    public void setVisible(boolean visible)
    {
        // Returns when the state is unchanged, so repeated calls never reach the split pane again.
        if ( isVisible() == visible )
        {
            return;
        }
        
        // The split pane calls back into setVisible; the flag lets that nested call reach the superclass.
        if ( inCall )
        {
            super.setVisible(visible);
        }
        else
        {
            inCall = true;
            showDockablePane0(visible);
            inCall = false;
        }
        
        // After showing, focus is moved into the panel when a component is selected; nested calls
        // also reach this step.
        if ( visible )
        {
            String cmpName = getSelectedComponent();
            if ( cmpName != null )
            {
                getComponent(cmpName);
                SwingUtils.transferFocus(DockablePanel.this);
            }
        }
    }
    
    /**
     * Showing passes the selection's saved size so the split pane reopens at that size. Hiding
     * saves the size first, because saveComponentSize does nothing once the panel is no longer
     * visible.
     */
    private void showDockablePane0( boolean show )
    {
        if ( show )
        {
            ComponentInfo selectedComponentInfo = getSelectedComponentInfo();
            Dimension oldDim = selectedComponentInfo.getDimension();
            JVSplitPane.showSplitPaneComponent( this, show, oldDim );
        }
        else
        {
            saveComponentSize();
            JVSplitPane.showSplitPaneComponent( this, show );
        }
        setSelectionState();
    }
    
    /**
     * Records the split pane size of the selection only while shown; a null size from JVSplitPane
     * keeps the previously stored value.
     */
    private void saveComponentSize()
    {
        if ( isVisible() )
        {
            ComponentInfo selectedComponentInfo = getSelectedComponentInfo();
            if ( selectedComponentInfo != null )
            {
                Dimension dim = JVSplitPane.getSplitPaneComponentDimension(this);
                if ( dim != null )
                {
                    selectedComponentInfo.setDimension(dim);
                }
            }
        }
    }
    
    /**
     * Passes a null dimension to the split pane when nothing is selected.
     */
    private void restoreComponentSize()
    {
        ComponentInfo selectedComponentInfo = getSelectedComponentInfo();
        Dimension dim = null;
        if ( selectedComponentInfo != null )
        {
            dim = selectedComponentInfo.getDimension();
        }
        JVSplitPane.setSplitPaneComponentDimension( this, dim );
    }
    
    public void showDockablePane( boolean show )
    {
       setVisible( show );
    }
    
    /**
     * Keeps the stored height; the new width reaches the split pane only when the size is next
     * restored or the panel is next shown.
     */
    public void setComponentWidth( String name, int width )
    {
        ComponentInfo info = getComponentInfo( name );
        if ( info != null )
        {
            Dimension dimension = info.getDimension();
            info.setDimension( new Dimension( width, (int) dimension.getHeight() ));
        }
    }
    
    /**
     * The stored title always changes, but the heading is redrawn only when the named component is
     * the selected one.
     */
    public void titleChanged( String windowName, String title )
    {
        ComponentInfo info = getComponentInfo(windowName);
        if ( info != null )
        {
            info.setTitle(title);
            if ( windowName.equals( getSelectedComponent() ) )
            {
                setTitle(info.getTitle(), info.getIcon());
            }
        }
    }
    
    /**
     * Toggle behind the menu, the close button and the speedbar. When the panel shows A, acting on
     * B selects B; acting on A hides the panel; when the panel is hidden, acting on either shows
     * it with that component selected.
     */
    class ShowHideWindowAction extends ExtendedAction
    {
        Component cmp;
        
        ShowHideWindowAction( String name, String accelerator, Component cmp )
        {
            super( name, null );
            this.cmp = cmp;
            setDescription("Show or hide " + name + " window" );
            if ( accelerator != null )
            {
                setAccelerator(accelerator);
            }
        }
    
        public void actionPerformed(ActionEvent e)
        {
            boolean visible = isComponentVisible( getName() );
            showWindow( ! visible );
            setSelectionState();
        }
    
        /**
         * The panel is shown before the component is selected; when it is already visible,
         * setVisible returns at once and only the selection changes.
         */
        public void showWindow( boolean show )
        {
            DockablePanel.this.setVisible( show );
            if ( show )
            {
                setSelectedComponent( cmp );
            }
        }
    }
    
    /**
     * Per-component record: key name, heading title, component, icon, toggle action and last known
     * split size. Sizes are copied on the way in and out, so callers never hold the stored
     * Dimension.
     */
    class ComponentInfo
    {
        String name;
        String title;
        Component component;
        private Icon icon;
        ExtendedAction action;
        
        public ComponentInfo(String name, String title, Component cmp, Icon icon, ExtendedAction cmpAction  )
        {
            this.name = name;
            this.title = title;
            this.component = cmp;
            this.icon = icon;
            this.action = cmpAction;
        }
    
        public String getName()
        {
            return name;
        }
    
        public Icon getIcon()
        {
            return icon;
        }
        
        public String getTitle()
        {
            return title;
        }
        
        public void setTitle(String title)
        {
            this.title = title;
        }
    
        public String getAccelator()
        {
            return action.getAccelerator();
        }
        
        /**
         * Parses the accelerator with KeyStroke.getKeyStroke and returns only the key's text,
         * dropping modifiers: "control F4" gives "F4". Returns null when there is no accelerator
         * or the string does not parse.
         */
        public String getAccelaratorKey()
        {
            String accelerator = action.getAccelerator();
            if ( accelerator != null )
            {
                KeyStroke ks = KeyStroke.getKeyStroke( accelerator );
                if ( ks != null )
                {
                    return KeyEvent.getKeyText( ks.getKeyCode() );
                }
            }
            return null;
        }
    
        public Component getComponent()
        {
            return component;
        }
    
        /**
         * Looks up the component's help id from HelpManager on every call and sets it on the
         * action before returning it.
         */
        public ExtendedAction getAction()
        {
            if ( component != null )
            {
                String helpId = HelpManager.getHelpManager().getHelpId( component );
                action.setHelpId( helpId );
            }
            
            return action;
        }
        
        public Dimension getDimension()
        {
            return new Dimension( dimension );
        }
        
        public void setDimension(Dimension dimension)
        {
            this.dimension = new Dimension( dimension );
        }
        
        /**
         * Starts at 0x0, which saveState treats as unset and skips.
         */
        Dimension dimension = new Dimension();
    }

    /**
     * Builds a vertical strip with one button per component in registration order, labelled by a
     * vertical text icon of the name padded with spaces and followed by a 4-pixel strut. The
     * buttons share the components' toggle actions, so they act like the heading menu.
     */
    public static JComponent createSpeedbar( DockablePanel dockablePanel )
    {
        JPanel speedBar = new JPanel();
        speedBar.setBackground( new Color(247, 243, 239) );
        speedBar.setLayout( new BoxLayout( speedBar, BoxLayout.Y_AXIS ) );

        List componentNames = dockablePanel.getComponentNames();
        for ( int i = 0; i < componentNames.size(); i++ )
        {
            String name = (String) componentNames.get(i);
            
            AbstractButton activitiesButton = 
                    createSpeedBarButton(speedBar, new VerticalTextIcon(" " + name + " ", true), 
                            dockablePanel.getComponentAction(name));
            speedBar.add(activitiesButton);
            speedBar.add( Box.createVerticalStrut(4) );
        }
        
        speedBar.setBorder( new SimpleLineBorder( SimpleLineBorder.LEFT, 
            SwingUtils.getBorderLineColor() ) );
        return speedBar;
    }
    
    /**
     * Text is cleared so only the vertical icon shows, the margin is zeroed, and the etched
     * rounded border is added only outside the native look and feel; the background matches the
     * strip's.
     */
    private static AbstractButton createSpeedBarButton( Container speedBar, 
            Icon icon, Action action )
    {
        
        ExtendedAction.setChecked( action, true );
        AbstractButton exbutton = ExtendedAction.createButton(action);
        exbutton.setIcon(icon);
        exbutton.setText( "" );
        exbutton.setFocusPainted(false);
        exbutton.setMargin( new Insets(0,0,0,0) );
        if ( ! SwingUtils.isNativeLookAndFeel() )
        {
            Color clr = new Color( 128, 128, 128 );
            EtchedRoundedBorder border = new EtchedRoundedBorder( SwingConstants.CENTER, clr, clr );
            border.setCorner(4);
            exbutton.setBorder( border );
        }
        exbutton.setBackground( speedBar.getBackground() );
        return exbutton;
    }
}
