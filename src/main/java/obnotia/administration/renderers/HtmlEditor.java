/*
 * Builds a Swing HTML editor in which a WYSIWYG pane, a plain-text source editor and a read-only
 * preview show one document, driven by actions shared between key bindings, tool bar buttons and
 * menu items. Content comes in through setContent or loadURL, which each build a fresh document
 * with newDocument, read HTML into it through the kit and pass it to installDocument, which moves
 * listeners over and resets undo. Changing tabs moves text between views: leaving the source tab
 * reparses its text with applySource, and entering it regenerates HTML with showSource. Public
 * text queries and edits act on getTextComponent, so most of them behave differently while
 * sourceMode is set, and formatting goes through changeParagraphs or setCharacterAttributes inside
 * the undo listener's compound brackets.
 */
package obnotia.administration.renderers;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.GraphicsEnvironment;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.event.ActionEvent;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.ContainerAdapter;
import java.awt.event.ContainerEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.print.PageFormat;
import java.awt.print.Paper;
import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.io.Reader;
import java.io.StringReader;
import java.io.StringWriter;
import java.io.Writer;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.Charset;
import java.security.AccessController;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TreeSet;

import javax.swing.Action;
import javax.swing.ButtonGroup;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.JToolBar;
import javax.swing.KeyStroke;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.border.TitledBorder;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;
import javax.swing.event.DocumentListener;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.Element;
import javax.swing.text.JTextComponent;
import javax.swing.text.Keymap;
import javax.swing.text.MutableAttributeSet;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.text.Utilities;
import javax.swing.text.View;
import javax.swing.text.html.CSS;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLEditorKit;
import javax.swing.text.html.HTMLFrameHyperlinkEvent;
import javax.swing.text.html.StyleSheet;
import javax.swing.undo.UndoableEdit;

/**
 * The HTML editor component: a WYSIWYG pane (a {@link DocumentContainer} with the
 * {@link CustomHtmlEditorKit}), an HTML source editor and a preview in tabs, a tool bar
 * and a menu bar. It holds the editor's actions, the two undo managers and the state
 * that the views, actions and listeners read.
 */
public class HtmlEditor extends JPanel implements HyperlinkListener {

  // static switches: plain booleans that start false, tested as they are by their callers
  public static boolean trialMode;
  public static boolean toggle;
  public static boolean toggleFlag;
  public static boolean stateFlag;
  public static boolean invertFlag;
  public static boolean enabled;

  /** The static String callers test with startsWith (its value was a hidden literal). */
  public static String editorMode = "";

  /** Input values: button captions keyed by the element's VALUE attribute. */
  public static final Map buttonTexts = Collections.synchronizedMap(new HashMap());

  /** When set, B/I/U/S tags are not recorded as tag attributes while reading. */
  public static boolean ignoreDefined;

  /** Reader options: U tags through UnderlineTagAction; pending block breaks as content. */
  public static boolean underlineTagEnabled;
  public static boolean blockBreaksEnabled;

  /** Output options of the writers: plain tags, FONT tags or CSS styles; style attributes. */
  static boolean textConversion;
  static boolean fontConversion;
  static boolean styledAttributes;

  /** Set while an editor renders for conversion (see {@link #setConversionMode}). */
  static boolean templateMode;

  /** The clipboard used where the system clipboard can't be reached (headless). */
  static Clipboard localClipboard;

  /** The font family names, read once. */
  static String[] fontFamilies;

  /** The resource or URL the editor's properties are read from (a hidden literal). */
  static String propertiesName = "";

  /** Paste modes chosen by {@link #mode}. */
  static final int PASTE_FORMATTED = 0;
  static final int PASTE_PLAIN = 1;
  static final int PASTE_PARAGRAPHS = 2;
  static final int PASTE_FILTERED = 3;

  /** The indentation step in points. */
  static final float INDENT_STEP = 30f;

  // the parts
  DocumentContainer pane;
  DocumentContainer previewPane;
  JTextArea sourceEditor;
  JScrollPane editorScrollPane;
  JScrollPane sourceEditorScrollPane;
  JScrollPane previewScrollPane;
  JTabbedPane tabs;
  JToolBar toolBar;
  JMenuBar menuBar;
  JPanel northPanel;
  JPanel centerPanel;
  JLabel headerLabel;
  JLabel statusLabel;
  JPopupMenu spellPopup;
  JComboBox fontCombo;
  JComboBox sizeCombo;
  JComboBox styleCombo;
  JComboBox pasteModeCombo;
  /**
   * Raised while the editor itself sets combo selections (updateEditorState, fillModel). The
   * combos' action listeners check it, so those selections are not applied back to the text as
   * formatting.
   */
  boolean updatingControls;

  CustomHtmlEditorKit kit;
  CachingStyleSheet sheet;

  boolean toolBarVisible;
  boolean sourceEditorVisible;
  boolean previewVisible;
  boolean menuBarVisible;
  /**
   * Guards tabChanged while layoutCenter rebuilds the tabs: removing and adding tabs fires
   * selection changes that would otherwise switch modes and call applySource or showSource halfway
   * through.
   */
  boolean layingOut;

  // modes
  boolean previewMode;
  boolean sourceMode;
  boolean readOnly;
  /**
   * Starts true, so the source editor wraps lines until setWordWrap(false) is called.
   */
  boolean wordWrap = true;
  boolean scrollable = true;
  boolean active;
  boolean xmlMode;
  boolean conversionMode;
  boolean resizePageToFitContent;
  /**
   * Set while getPageFormat measures the root view; a nested call then returns pageFormat as it is
   * instead of measuring again.
   */
  boolean measuringPage;
  boolean paragraphMarks;
  boolean spellCheck;
  /**
   * The HTML last put into or read from the source editor; applySource compares the editor's text
   * with it and skips reparsing when they match.
   */
  String sourceShown;

  /** Paste mode: 1 plain text, 2 paragraphs without style, 3 filtered, else formatted. */
  int mode;
  /**
   * Compared with the pane's width on each resize to tell EditorWidthRefresher whether the width
   * really changed.
   */
  int editorWidth;
  /**
   * Set to true by undo() before UndoTask runs on the WYSIWYG document.
   */
  boolean editing;

  // content settings kept across documents
  PageFormat pageFormat;
  URL baseUrl;
  URL documentUrl;
  String charset;
  String css;
  String baseFontRule;
  /**
   * Style sheets by id, in the order they were added. newDocument adds them all to each new sheet
   * so they outlast setContent and loadURL, and applyStyleSheet swaps one by its id.
   */
  final Map appliedSheets = new LinkedHashMap();
  /**
   * Listeners given to addDocumentListener, kept so installDocument can take them off the old
   * document and put them on each new one.
   */
  final List documentListeners = new ArrayList();

  // undo
  EditUndoManager undo;
  /**
   * A second history for the source editor, picked by undo() while the source tab shows.
   * showSource empties it each time it refills the text, so the refill itself is never undone.
   */
  EditUndoManager sourceUndo;
  UndoEditListener undoListener;
  UndoAction undoAction;
  RedoAction redoAction;
  /**
   * Raised in conversion mode, and briefly by showSource while it replaces the source text;
   * showSource then restores the previous value.
   */
  boolean ignoreUndoableEdits;
  /**
   * Cleared together with the undo history whenever installDocument shows a new document.
   */
  UndoableEdit lastUndoableEdit;

  // the editing actions
  AlignLeftAction alignLeftAction;
  /**
   * Each action is created once and used by the keymap, the tool bar and the menu, so enabling or
   * disabling it changes every button and item built from it.
   */
  AlignCenterAction alignCenterAction;
  AlignRightAction alignRightAction;
  AlignJustifyAction alignJustifyAction;
  IncreaseIndentAction increaseIndentAction;
  DecreaseIndentAction decreaseIndentAction;
  InsertBreakAction insertBreakAction;
  InsertParagraphAction insertParagraphAction;
  InsertWhiteSpaceAction insertWhiteSpaceAction;
  SuperscriptAction superscriptAction;
  DeleteAction deleteAction;
  CopyAction copyAction;
  CutAction cutAction;
  PasteAction pasteAction;
  EditorCommandAction editorCommandAction;

  // listeners
  OptionSelectionListener optionListener;
  WordReplaceListener wordReplaceListener;
  ButtonBorderHoverListener buttonHoverListener;

  // localisation and style descriptions
  Properties properties;
  Properties styleDescriptionsTable;
  boolean fontRenderingEnabled = true;

  /**
   * Creates an editor with tool bar, source editor, preview and menu bar.
   */
  public HtmlEditor() {
    this(true, true, true, true);
  }

  /**
   * Creates an editor.
   *
   * @param toolBar       show the tool bar
   * @param sourceEditor  offer the HTML source editor
   * @param preview       offer the preview
   * @param menuBar       show the menu bar
   */
  public HtmlEditor(boolean toolBar, boolean sourceEditor, boolean preview, boolean menuBar) {
    super(new BorderLayout());
    this.toolBarVisible = toolBar;
    this.sourceEditorVisible = sourceEditor;
    this.previewVisible = preview;
    this.menuBarVisible = menuBar;

    // Properties are loaded first, because createToolBar, createMenuBar and layoutCenter call
    // localize for every label.
    loadProperties(propertiesName);

    // The undo managers and listener must exist before createPanes, which registers undoListener
    // on the source editor's document, and before installDocument, which puts it on the first
    // document.
    undo = new EditUndoManager(this);
    sourceUndo = new EditUndoManager(this);
    undoListener = new UndoEditListener(this);

    // The order matters: createPanes makes pane and sourceEditor, whose keymaps installKeymaps
    // extends. createActions fills the fields that the keymaps, tool bar and menu bar read, and
    // layoutParts places the bars built just before it.
    createPanes();
    createActions();
    installKeymaps();
    this.toolBar = createToolBar();
    this.menuBar = createMenuBar();
    layoutParts();

    // An empty document is installed at once, so getDocument never returns null after
    // construction; installDocument also needs undoAction and redoAction, made by createActions.
    installDocument(newDocument());
    new HyperlinkListenerRegistrar(this).run();
  }

  // ------------------------------------------------------------------ construction

  void loadProperties(String name) {
    try {
      // Loading runs in a privileged block. Any failure, whatever its kind, leaves at least an
      // empty Properties, and localize then returns each key itself as the label.
      AccessController.doPrivileged(new PropertiesLoadAction(this, name));
    } catch (Throwable t) {
      if (properties == null) properties = new Properties();
    }
  }

  void createPanes() {
    pane = new DocumentContainer(this);
    editorScrollPane = new JScrollPane(pane);
    centerPanel = new JPanel(new BorderLayout());
    centerPanel.add(editorScrollPane, BorderLayout.CENTER);
    add(centerPanel, BorderLayout.CENTER);

    // This first sheet only lives until the constructor's newDocument call, which makes a new one.
    kit = new CustomHtmlEditorKit();
    sheet = new CachingStyleSheet(this);
    pane.setEditorKit(kit);
    // The replacement caret takes the default caret's blink rate, so it blinks at the rate the
    // look and feel set.
    SafeCaret caret = new SafeCaret(this);
    caret.setBlinkRate(pane.getCaret().getBlinkRate());
    pane.setCaret(caret);
    pane.setHighlighter(new SafeHighlighter());

    optionListener = new OptionSelectionListener(this);
    wordReplaceListener = new WordReplaceListener(this);
    buttonHoverListener = new ButtonBorderHoverListener(this);

    // the form controls the views add to the pane
    pane.addContainerListener(new OpaqueComponentListener(this));
    pane.addContainerListener(new ButtonContainerListener(this));
    // Each control added to the pane is offered to registerOptionListener, so its selection
    // reaches the document.
    pane.addContainerListener(new ContainerAdapter() {
      public void componentAdded(ContainerEvent e) {
        registerOptionListener(e.getChild());
      }
    });
    pane.addComponentListener(new ComponentAdapter() {
      public void componentResized(ComponentEvent e) {
        // invokeLater runs the refresher after the current event is handled; the flag it gets
        // records whether the width differed from editorWidth when the resize arrived.
        SwingUtilities.invokeLater(new EditorWidthRefresher(HtmlEditor.this, pane.getWidth() != editorWidth, pane));
      }
    });
    pane.addCaretListener(new CaretListener() {
      public void caretUpdate(CaretEvent e) {
        // Every caret move refreshes the font, size and style lists from the text at the caret.
        updateEditorState();
      }
    });
    pane.addMouseListener(new MouseAdapter() {
      // Both press and release are passed on because isPopupTrigger is true on press on some
      // platforms and on release on others; showSpellPopup ignores the rest.
      public void mousePressed(MouseEvent e) {
        showSpellPopup(e);
      }

      public void mouseReleased(MouseEvent e) {
        showSpellPopup(e);
      }
    });

    sourceEditor = new JTextArea();
    sourceEditor.setLineWrap(wordWrap);
    sourceEditor.setWrapStyleWord(true);
    // The source editor's edits go to the same listener; installDocument attaches that listener to
    // each WYSIWYG document.
    sourceEditor.getDocument().addUndoableEditListener(undoListener);
    sourceEditorScrollPane = new JScrollPane(sourceEditor);

    previewPane = new DocumentContainer(this);
    // The preview has a kit of its own, but installDocument gives it the pane's document, so it
    // shows the edited content without allowing edits.
    previewPane.setEditorKit(new CustomHtmlEditorKit());
    previewPane.setEditable(false);
    previewPane.addHyperlinkListener(this);
    previewScrollPane = new JScrollPane(previewPane);

    tabs = new JTabbedPane(JTabbedPane.BOTTOM);
    // Every tab switch runs tabChanged, which swaps source and document content as needed.
    tabs.addChangeListener(e -> tabChanged());

    northPanel = new JPanel(new BorderLayout());
    headerLabel = new JLabel();
    statusLabel = new JLabel();
  }

  void createActions() {
    undoAction = new UndoAction(this);
    redoAction = new RedoAction(this);
    alignLeftAction = new AlignLeftAction(this);
    alignCenterAction = new AlignCenterAction(this);
    alignRightAction = new AlignRightAction(this);
    alignJustifyAction = new AlignJustifyAction(this);
    increaseIndentAction = new IncreaseIndentAction(this);
    decreaseIndentAction = new DecreaseIndentAction(this);
    insertBreakAction = new InsertBreakAction(this);
    insertParagraphAction = new InsertParagraphAction(this);
    insertWhiteSpaceAction = new InsertWhiteSpaceAction(this);
    superscriptAction = new SuperscriptAction(this);
    deleteAction = new DeleteAction(this);
    copyAction = new CopyAction(this);
    cutAction = new CutAction(this);
    pasteAction = new PasteAction(this);
    editorCommandAction = new EditorCommandAction(this);
  }

  void installKeymaps() {
    int ctrl = InputEvent.CTRL_DOWN_MASK;
    int shift = InputEvent.SHIFT_DOWN_MASK;
    // A new unnamed keymap whose parent is the pane's current one: strokes bound here override,
    // and all others fall through to the default editing keys.
    Keymap keymap = JTextComponent.addKeymap(null, pane.getKeymap());
    bind(keymap, KeyEvent.VK_ENTER, 0, insertParagraphAction);
    // Enter starts a new paragraph and Shift+Enter inserts a BR. Strokes match their modifiers
    // exactly, so these two don't clash, nor do Ctrl+M and Ctrl+Shift+M below.
    bind(keymap, KeyEvent.VK_ENTER, shift, insertBreakAction);
    bind(keymap, KeyEvent.VK_DELETE, 0, deleteAction);
    bind(keymap, KeyEvent.VK_C, ctrl, copyAction);
    // The Ctrl/Shift+Insert and Shift+Delete bindings give the older clipboard keys the same
    // formatted copy, cut and paste as Ctrl+C, X and V.
    bind(keymap, KeyEvent.VK_INSERT, ctrl, copyAction);
    bind(keymap, KeyEvent.VK_X, ctrl, cutAction);
    bind(keymap, KeyEvent.VK_DELETE, shift, cutAction);
    bind(keymap, KeyEvent.VK_V, ctrl, pasteAction);
    bind(keymap, KeyEvent.VK_INSERT, shift, pasteAction);
    bind(keymap, KeyEvent.VK_L, ctrl, alignLeftAction);
    bind(keymap, KeyEvent.VK_E, ctrl, alignCenterAction);
    bind(keymap, KeyEvent.VK_R, ctrl, alignRightAction);
    bind(keymap, KeyEvent.VK_J, ctrl, alignJustifyAction);
    bind(keymap, KeyEvent.VK_M, ctrl, increaseIndentAction);
    bind(keymap, KeyEvent.VK_M, ctrl | shift, decreaseIndentAction);
    bind(keymap, KeyEvent.VK_SPACE, ctrl | shift, insertWhiteSpaceAction);
    bind(keymap, KeyEvent.VK_EQUALS, ctrl | shift, superscriptAction);
    bind(keymap, KeyEvent.VK_F5, 0, editorCommandAction);
    bind(keymap, KeyEvent.VK_Z, ctrl, undoAction);
    bind(keymap, KeyEvent.VK_Y, ctrl, redoAction);
    pane.setKeymap(keymap);

    // The source editor only gets undo, redo and the editor command; everything else keeps the
    // text area's own keys, so Enter there inserts a plain newline.
    Keymap sourceKeymap = JTextComponent.addKeymap(null, sourceEditor.getKeymap());
    bind(sourceKeymap, KeyEvent.VK_Z, ctrl, undoAction);
    bind(sourceKeymap, KeyEvent.VK_Y, ctrl, redoAction);
    bind(sourceKeymap, KeyEvent.VK_F5, 0, editorCommandAction);
    sourceEditor.setKeymap(sourceKeymap);
  }

  static void bind(Keymap keymap, int key, int modifiers, Action action) {
    keymap.addActionForKeyStroke(KeyStroke.getKeyStroke(key, modifiers), action);
  }

  JToolBar createToolBar() {
    JToolBar bar = new JToolBar();
    bar.add(toolButton(undoAction, "undo"));
    bar.add(toolButton(redoAction, "redo"));
    bar.addSeparator();
    bar.add(toolButton(cutAction, "cut"));
    bar.add(toolButton(copyAction, "copy"));
    bar.add(toolButton(pasteAction, "paste"));
    bar.addSeparator();
    bar.add(toolButton(alignLeftAction, "alignLeft"));
    bar.add(toolButton(alignCenterAction, "alignCenter"));
    bar.add(toolButton(alignRightAction, "alignRight"));
    bar.add(toolButton(alignJustifyAction, "alignJustify"));
    bar.addSeparator();
    bar.add(toolButton(decreaseIndentAction, "decreaseIndent"));
    bar.add(toolButton(increaseIndentAction, "increaseIndent"));
    bar.add(toolButton(superscriptAction, "superscript"));
    bar.addSeparator();

    fontCombo = new JComboBox();
    fontCombo.setRenderer(new FontCellRenderer(this));
    // The font list is filled only when its popup is about to open, and refilled on each opening;
    // fontFamilies reads the names once and keeps them.
    fontCombo.addPopupMenuListener(new ListFiller() {
      void fill() {
        fillModel(fontCombo, fontFamilies());
      }
    });
    fontCombo.addActionListener(e -> {
      // The updatingControls check keeps selections made by the editor itself from reformatting
      // the text; the item is null after setSelectedIndex(-1) or after a model swap with no match.
      if (!updatingControls && fontCombo.getSelectedItem() != null) setFontFamily((String) fontCombo.getSelectedItem());
    });
    bar.add(fontCombo);

    // Sizes are Strings so the selected item can go straight to setFontSize. Index -1 shows none
    // until updateEditorState looks up the caret's size.
    sizeCombo = new JComboBox(new Object[] { "8", "9", "10", "11", "12", "14", "16", "18", "24", "36" });
    sizeCombo.setRenderer(new TextListCellRenderer(this));
    sizeCombo.setSelectedIndex(-1);
    sizeCombo.addActionListener(e -> {
      if (!updatingControls && sizeCombo.getSelectedItem() != null) setFontSize((String) sizeCombo.getSelectedItem());
    });
    bar.add(sizeCombo);

    styleCombo = new JComboBox();
    styleCombo.setRenderer(new StyledListCellRenderer(this));
    styleCombo.addPopupMenuListener(new ListFiller() {
      void fill() {
        fillModel(styleCombo, styleClasses());
      }
    });
    styleCombo.addActionListener(e -> {
      if (!updatingControls && styleCombo.getSelectedItem() != null) setStyleClass((String) styleCombo.getSelectedItem());
    });
    bar.add(styleCombo);

    // The item order must follow PASTE_FORMATTED to PASTE_FILTERED, because the selected index
    // becomes the mode; the items are keys handed to the renderer.
    pasteModeCombo = new JComboBox(new Object[] { "pasteFormatted", "pastePlain", "pasteParagraphs", "pasteFiltered" });
    pasteModeCombo.setRenderer(new LocalizedCellRenderer(this));
    // setPasteMode sets the combo only when its index differs, so this listener does not call
    // itself again.
    pasteModeCombo.addActionListener(e -> setPasteMode(pasteModeCombo.getSelectedIndex()));
    bar.add(pasteModeCombo);
    return bar;
  }

  JButton toolButton(Action action, String key) {
    JButton button = new JButton(action);
    button.setText(localize(key));
    button.setToolTipText(localize(key));
    // Non-focusable buttons leave focus, and with it the caret and selection, in the text
    // component when clicked.
    button.setFocusable(false);
    button.setBorderPainted(false);
    button.addMouseListener(buttonHoverListener);
    return button;
  }

  JMenuBar createMenuBar() {
    JMenuBar bar = new JMenuBar();
    JMenu edit = new JMenu(localize("edit"));
    edit.add(menuItem(undoAction, "undo"));
    edit.add(menuItem(redoAction, "redo"));
    edit.addSeparator();
    edit.add(menuItem(cutAction, "cut"));
    edit.add(menuItem(copyAction, "copy"));
    edit.add(menuItem(pasteAction, "paste"));
    edit.add(menuItem(deleteAction, "delete"));
    edit.addSeparator();
    // The radio items start on the current mode; choosing one calls setPasteMode, which also moves
    // the tool bar combo.
    ButtonGroup group = new ButtonGroup();
    String[] modes = { "pasteFormatted", "pastePlain", "pasteParagraphs", "pasteFiltered" };
    for (int i = 0; i < modes.length; i++) {
      final int m = i;
      JRadioButtonMenuItem item = new JRadioButtonMenuItem(localize(modes[i]), i == mode);
      item.addActionListener(e -> setPasteMode(m));
      group.add(item);
      edit.add(item);
    }
    edit.addSeparator();
    JMenuItem selectAll = new JMenuItem(localize("selectAll"));
    selectAll.addActionListener(e -> selectAllText());
    edit.add(selectAll);
    bar.add(edit);

    JMenu format = new JMenu(localize("format"));
    format.add(menuItem(alignLeftAction, "alignLeft"));
    format.add(menuItem(alignCenterAction, "alignCenter"));
    format.add(menuItem(alignRightAction, "alignRight"));
    format.add(menuItem(alignJustifyAction, "alignJustify"));
    format.addSeparator();
    format.add(menuItem(increaseIndentAction, "increaseIndent"));
    format.add(menuItem(decreaseIndentAction, "decreaseIndent"));
    format.addSeparator();
    format.add(menuItem(superscriptAction, "superscript"));
    format.add(menuItem(insertBreakAction, "insertBreak"));
    format.add(menuItem(insertParagraphAction, "insertParagraph"));
    format.add(menuItem(insertWhiteSpaceAction, "insertWhiteSpace"));
    bar.add(format);

    JMenu view = new JMenu(localize("view"));
    final JCheckBoxMenuItem marks = new JCheckBoxMenuItem(localize("paragraphMarks"), paragraphMarks);
    marks.addActionListener(e -> setParagraphMarks(marks.isSelected()));
    view.add(marks);
    view.add(menuItem(editorCommandAction, "editorCommand"));
    bar.add(view);
    return bar;
  }

  JMenuItem menuItem(Action action, String key) {
    JMenuItem item = new JMenuItem(action);
    item.setText(localize(key));
    return item;
  }

  /** Lays out menu bar, tool bar, header, editor tabs and status line as set visible. */
  void layoutParts() {
    layoutNorth();
    layoutCenter();
    // Removing the status label before adding it keeps repeated layouts from adding it twice.
    remove(statusLabel);
    add(statusLabel, BorderLayout.SOUTH);
  }

  /** Menu bar, tool bar and header above the editing area. */
  void layoutNorth() {
    northPanel.removeAll();
    if (menuBarVisible) northPanel.add(menuBar, BorderLayout.NORTH);
    if (toolBarVisible) northPanel.add(toolBar, BorderLayout.CENTER);
    // The header is only added while it has text, so an empty header takes no room.
    if (headerLabel.getText() != null && headerLabel.getText().length() > 0) northPanel.add(headerLabel, BorderLayout.SOUTH);
    remove(northPanel);
    // The north panel is removed and only put back when it holds something, so hiding both bars
    // and the header leaves no empty strip.
    if (northPanel.getComponentCount() > 0) add(northPanel, BorderLayout.NORTH);
    revalidate();
    repaint();
  }

  /** The editing area: the pane alone, or tabs with pane, source editor and preview. */
  void layoutCenter() {
    layingOut = true;
    try {
      // Pending source edits are read back first. The tabs are rebuilt and the modes reset below,
      // so the next showSource would otherwise overwrite those edits.
      if (sourceMode) applySource();
      centerPanel.removeAll();
      tabs.removeAll();
      // Tabs are only used when there is a second view to switch to; otherwise the pane's scroll
      // pane sits in the panel directly.
      if (sourceEditorVisible || previewVisible) {
        tabs.addTab(localize("editor"), editorScrollPane);
        if (sourceEditorVisible) tabs.addTab(localize("source"), sourceEditorScrollPane);
        if (previewVisible) tabs.addTab(localize("preview"), previewScrollPane);
        centerPanel.add(tabs, BorderLayout.CENTER);
      } else {
        centerPanel.add(editorScrollPane, BorderLayout.CENTER);
      }
      // The first tab added, the pane's, is the one selected after the rebuild, so both modes are
      // cleared to match it; layingOut keeps tabChanged from reacting meanwhile.
      sourceMode = false;
      previewMode = false;
    } finally {
      layingOut = false;
    }
    revalidate();
    repaint();
  }

  // ------------------------------------------------------------------ documents

  /** The WYSIWYG document. */
  RenderFlags getDocument() {
    return (RenderFlags) pane.getDocument();
  }

  /**
   * Makes a new, empty document with a style sheet of its own; the style sheets, CSS and
   * base font given to the editor are applied to it.
   */
  RenderFlags newDocument() {
    // Every document gets a fresh sheet, refilled from appliedSheets, baseFontRule and css, so
    // settings made through the setters carry over to each later document.
    sheet = new CachingStyleSheet(this);
    RenderFlags doc = (RenderFlags) kit.createDefaultDocument();
    for (java.util.Iterator it = appliedSheets.values().iterator(); it.hasNext();) {
      sheet.addStyleSheet((StyleSheet) it.next());
    }
    if (baseFontRule != null) sheet.addRule(baseFontRule);
    if (css != null) sheet.addRule(css);
    // Tells the HTML reader to ignore a META charset directive, which would otherwise raise a
    // ChangedCharSetException while reading from an already decoded Reader.
    doc.putProperty("IgnoreCharsetDirective", Boolean.TRUE);
    // With a base, relative addresses of images and links resolve against it.
    if (baseUrl != null) doc.setBase(baseUrl);
    return doc;
  }

  /** Shows a document in the pane and the preview and attaches the editor's listeners. */
  void installDocument(RenderFlags doc) {
    Document old = pane.getDocument();
    // The old document loses the listeners first, so its later changes no longer reach undo or the
    // registered listeners.
    if (old != null) {
      old.removeUndoableEditListener(undoListener);
      for (int i = 0; i < documentListeners.size(); i++) old.removeDocumentListener((DocumentListener) documentListeners.get(i));
    }
    pane.setDocument(doc);
    previewPane.setDocument(doc);
    doc.addUndoableEditListener(undoListener);
    for (int i = 0; i < documentListeners.size(); i++) doc.addDocumentListener((DocumentListener) documentListeners.get(i));
    // Highlights of the old document refer to its offsets, so they are cleared before one
    // SelectionHighlighter highlight over the whole new text is added; a bad range is ignored.
    pane.getHighlighter().removeAllHighlights();
    try {
      pane.getHighlighter().addHighlight(0, doc.getLength(), new SelectionHighlighter());
    } catch (BadLocationException e) {
    }
    // A new document starts a fresh history, since edits recorded against the old one do not fit
    // the new one.
    undo.discardAllEdits();
    lastUndoableEdit = null;
    undoAction.updateEnabled();
    redoAction.updateEnabled();
    new CaretResetTask(this).run();
    // In source mode the source editor is refilled from the new document right away.
    if (sourceMode) showSource();
    updateEditorState();
  }

  /**
   * Sets the editor's content.
   *
   * @param html  the HTML text
   */
  public void setContent(String html) {
    RenderFlags doc = newDocument();
    try {
      // On a read error the stack trace is printed and whatever was read is still installed.
      kit.read(new StringReader(prepareContent(html)), doc, 0);
    } catch (Exception e) {
      e.printStackTrace();
    }
    // Content set directly has no location, so getDocumentLocation returns null until the next
    // loadURL.
    documentUrl = null;
    installDocument(doc);
  }

  /**
   * Makes the text a whole HTML document: in XML mode the XML declaration is dropped (the
   * HTML parser would show it as text), and content outside a BODY is put into one (the
   * reader keeps only what is inside the body).
   */
  String prepareContent(String html) {
    if (html == null) return "";
    if (xmlMode) html = html.replaceFirst("^\\s*<\\?xml[^>]*\\?>", "");
    if (html.toLowerCase().indexOf("<body") == -1) {
      // (?i) strips every html start or end tag, so the wrapper added below does not nest a second
      // html element.
      String rest = html.replaceAll("(?i)</?html\\b[^>]*>", "");
      String head = "";
      int end = rest.toLowerCase().indexOf("</head>");
      if (end != -1) {
        // 7 is the length of "</head>", so the head keeps its end tag and the rest starts right
        // after it. "<head><title>T</title></head><p>x</p>" becomes
        // "<html><head><title>T</title></head><body><p>x</p></body></html>", and "<p>x</p>" alone
        // becomes "<html><body><p>x</p></body></html>".
        head = rest.substring(0, end + 7);
        rest = rest.substring(end + 7);
      }
      html = "<html>" + head + "<body>" + rest + "</body></html>";
    }
    return html;
  }

  /** Sets content converted to HTML by another reader (RTF). */
  public void setConvertedContent(String content) {
    setContent(content);
  }

  /** Sets plain text as the content, each line a paragraph. */
  public void setPlainTextContent(String text) {
    setContent(CssLayoutUtil.textToHtml(text == null ? "" : text));
  }

  /**
   * Loads the document at a URL (synchronously) and uses it as base URL.
   *
   * @param url  the document's address
   */
  public void loadURL(URL url) throws IOException {
    URLConnection connection = url.openConnection();
    InputStream in;
    try {
      in = (InputStream) AccessController.doPrivileged(new ConnectionStreamAction(this, connection));
    } catch (java.security.PrivilegedActionException e) {
      throw (IOException) e.getException();
    }
    // The header's charset wins, e.g. "text/html; charset=ISO-8859-1"; otherwise the editor's
    // charset is used, and failing that UTF-8.
    String encoding = charsetOf(connection.getContentType());
    Reader stream = new BufferedReader(new InputStreamReader(in, encoding));
    // The base URL is set before newDocument, which gives it to the new document so relative
    // addresses in the page resolve against the page itself.
    baseUrl = url;
    RenderFlags doc = newDocument();
    doc.putProperty(Document.StreamDescriptionProperty, url);
    try {
      // The whole text is read first so prepareContent can wrap it; the finally closes the reader
      // even if parsing fails.
      kit.read(new StringReader(prepareContent(readAll(stream))), doc, 0);
    } catch (BadLocationException e) {
      throw new IOException(e.getMessage());
    } finally {
      stream.close();
    }
    // The location is recorded only after a successful read.
    documentUrl = url;
    installDocument(doc);
  }

  /**
   * Loads a document given by its address, relative to the base URL, or by a file name.
   */
  public void loadURL(String url) {
    try {
      loadURL(toUrl(url));
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  URL toUrl(String spec) throws IOException {
    try {
      // With a base, spec is resolved relative to it. A spec that is neither, such as "page.html"
      // with no base, has no protocol and is taken as a file path, made absolute against the
      // working directory.
      return baseUrl != null ? new URL(baseUrl, spec) : new URL(spec);
    } catch (java.net.MalformedURLException e) {
      return new File(spec).toURI().toURL();
    }
  }

  String charsetOf(String contentType) {
    if (contentType != null) {
      int i = contentType.toLowerCase().indexOf("charset=");
      if (i != -1) {
        // 8 is the length of "charset=": "text/html; charset="utf-8"; x=y" leaves ""utf-8"; x=y",
        // which is cut at ';' to ""utf-8"" and then unquoted to "utf-8".
        String name = contentType.substring(i + 8).trim();
        int end = name.indexOf(';');
        if (end != -1) name = name.substring(0, end);
        name = name.replace("\"", "").trim();
        if (Charset.isSupported(name)) return name;
      }
    }
    // An unknown or unsupported name falls back to the editor's charset, and that to UTF-8, so a
    // decoder can always be built.
    return charset != null && Charset.isSupported(charset) ? charset : "UTF-8";
  }

  String readAll(Reader reader) throws IOException {
    StringBuffer buffer = new StringBuffer();
    char[] chars = new char[4096];
    int n;
    while ((n = reader.read(chars)) != -1) buffer.append(chars, 0, n);
    return buffer.toString();
  }

  /**
   * Reads a pipe to its end in the editor's charset.
   */
  StringBuffer readAll(PipedInputStream input) throws IOException {
    // charsetOf(null) gives the editor's charset or UTF-8. getDocumentHtml encodes with the same
    // call, so the bytes decode back to the same text.
    return new StringBuffer(readAll(new InputStreamReader(input, charsetOf(null))));
  }

  /** Writes a range of the document as HTML. */
  String writeHtml(int pos, int len) {
    StringWriter out = new StringWriter();
    try {
      // Errors are printed and the text written so far is returned.
      kit.write(out, getDocument(), pos, len);
    } catch (Exception e) {
      e.printStackTrace();
    }
    return out.toString();
  }

  /**
   * The HTML of the editor's content (the source text while the source editor shows).
   */
  public String getHtmlText() {
    // In source mode the source text is returned as typed, even before it has been read into the
    // document.
    if (sourceMode) return sourceEditor.getText();
    return writeHtml(0, getDocument().getLength());
  }

  /**
   * The whole document as HTML, passed through the editor's charset.
   */
  public String getDocumentHtml() {
    // Pending source edits are read into the document first, so the output matches what the user
    // sees.
    if (sourceMode) applySource();
    PipeReader reader = new PipeReader(this);
    PipedOutputStream out = new PipedOutputStream();
    reader.connectWriter(out);
    // A pipe blocks the writer once its buffer is full until the other end reads, so PipeReader
    // drains it on its own thread while this one writes. Closing the writer ends the stream, and
    // join waits until the reader has it all.
    Thread thread = new Thread(reader);
    thread.start();
    try {
      Writer writer = new OutputStreamWriter(out, charsetOf(null));
      kit.write(writer, getDocument(), 0, getDocument().getLength());
      writer.close();
      thread.join();
    } catch (Exception e) {
      e.printStackTrace();
    }
    StringBuffer content = reader.getContent();
    // A null content, e.g. when the reader failed, gives an empty string.
    return content == null ? "" : content.toString();
  }

  /** The text of the content without markup. */
  public String getPlainText() {
    if (sourceMode) return sourceEditor.getText();
    try {
      return getDocument().getText(0, getDocument().getLength());
    } catch (BadLocationException e) {
      return "";
    }
  }

  /** The text between two offsets. */
  public String getSubstring(int start, int end) {
    try {
      Document doc = getTextComponent().getDocument();
      // Offsets are clamped to the document: with length 10, (-3, 50) becomes (0, 10), and (8, 4)
      // becomes (8, 8), which returns an empty string.
      start = Math.max(0, Math.min(start, doc.getLength()));
      end = Math.max(start, Math.min(end, doc.getLength()));
      return doc.getText(start, end - start);
    } catch (BadLocationException e) {
      return "";
    }
  }

  /** The HTML of the content between two offsets. */
  public String getRawSubstring(int start, int end) {
    // In source mode the source text between the offsets is returned, as it is already HTML.
    if (sourceMode) return getSubstring(start, end);
    int length = getDocument().getLength();
    start = Math.max(0, Math.min(start, length));
    // The same clamping as getSubstring, applied to the WYSIWYG document, and the range is written
    // as HTML.
    end = Math.max(start, Math.min(end, length));
    return writeHtml(start, end - start);
  }

  public String getSelectedText() {
    String text = getTextComponent().getSelectedText();
    return text == null ? "" : text;
  }

  public String getSelectedHtml() {
    return getRawSubstring(getSelectionStart(), getSelectionEnd());
  }

  public int getSelectionStart() {
    return getTextComponent().getSelectionStart();
  }

  public int getSelectionEnd() {
    return getTextComponent().getSelectionEnd();
  }

  public void selectAllText() {
    getTextComponent().selectAll();
  }

  public int getTextLength() {
    return getTextComponent().getDocument().getLength();
  }

  public int getCaretOffset() {
    return getTextComponent().getCaretPosition();
  }

  /** Inserts plain text at the caret, replacing the selection. */
  public void insertText(String text) {
    JTextComponent target = getTextComponent();
    // The replacement is bracketed by startCompound and endCompound; the finally keeps them paired
    // even if the replacement throws.
    undoListener.startCompound();
    try {
      target.replaceSelection(text);
    } finally {
      undoListener.endCompound();
    }
  }

  /** Replaces the content by an empty document. */
  public void clearContent() {
    setContent("");
    if (sourceMode) showSource();
  }

  /** True while the document holds no text. */
  public boolean isEmpty() {
    RenderFlags doc = getDocument();
    try {
      // Text made only of whitespace and line breaks counts as empty; a bad location counts as
      // empty too.
      return doc.getLength() == 0 || doc.getText(0, doc.getLength()).trim().length() == 0;
    } catch (BadLocationException e) {
      return true;
    }
  }

  public void setBaseUrl(String url) {
    try {
      // A null URL clears the field but leaves the current document's base as it is.
      baseUrl = url == null ? null : toUrl(url);
      if (baseUrl != null) getDocument().setBase(baseUrl);
    } catch (IOException e) {
      e.printStackTrace();
    }
  }

  public String getBaseUrl() {
    // Read from the document rather than from baseUrl.
    URL base = getDocument().getBase();
    return base == null ? null : base.toString();
  }

  public String getDocumentLocation() {
    return documentUrl == null ? null : documentUrl.toString();
  }

  /** The document's title. */
  public String getDocumentTitle() {
    Object title = getDocument().getProperty(Document.TitleProperty);
    return title == null ? null : title.toString();
  }

  /** Sets the document's title. */
  public void setTitle(String title) {
    getDocument().putProperty(Document.TitleProperty, title);
  }

  public void setCharset(String charset) {
    this.charset = charset;
  }

  /**
   * Adds a style sheet to the document's; a sheet added before under the same id is replaced.
   */
  public void applyStyleSheet(StyleSheet style, String id) {
    // The sheet stored under the id before is taken off the current sheet first; a null style only
    // removes it.
    StyleSheet old = (StyleSheet) appliedSheets.remove(id);
    if (old != null) sheet.removeStyleSheet(old);
    if (style != null) {
      appliedSheets.put(id, style);
      sheet.addStyleSheet(style);
    }
    refresh();
  }

  /** Adds CSS rules to the document's style sheet (kept for later documents). */
  public void setCss(String css) {
    this.css = css;
    // The stored text is replaced for later documents, while rules added earlier stay in the
    // current sheet.
    if (css != null) sheet.addRule(css);
    refresh();
  }

  public void addDocumentListener(DocumentListener listener) {
    documentListeners.add(listener);
    // Recorded first, so installDocument moves the listener along to later documents.
    getDocument().addDocumentListener(listener);
  }

  /** Lays the views out again. */
  public void refresh() {
    // Run directly with the changed flag true, so the views are laid out again even when the width
    // is the same.
    new EditorWidthRefresher(this, true, pane).run();
    pane.revalidate();
    pane.repaint();
  }

  public void setXMLMode(boolean xmlMode) {
    this.xmlMode = xmlMode;
  }

  /**
   * In conversion mode the editor only renders, off screen: edits are not recorded for
   * undo, and views count as visible without a screen (template mode).
   */
  public void setConversionMode(boolean conversionMode) {
    this.conversionMode = conversionMode;
    ignoreUndoableEdits = conversionMode;
    // templateMode is static, so this setting also changes isTemplateMode for every other editor.
    templateMode = conversionMode;
  }

  /** True while documents are rendered off screen for conversion. */
  public static boolean isTemplateMode() {
    return templateMode;
  }

  public void setPageFormat(PageFormat pageFormat) {
    this.pageFormat = pageFormat;
    refresh();
  }

  /**
   * The page format; when the page is to fit the content, it is widened to the content's
   * minimum width.
   */
  public PageFormat getPageFormat() {
    if (!resizePageToFitContent || pageFormat == null || measuringPage) return pageFormat;
    measuringPage = true;
    try {
      // The root view's minimum width is the least the content needs. For example, 1064 pixels
      // need 1064 / 1.33 = 800 points, so a page 612 points wide gets 188 points more.
      View root = pane.getUI().getRootView(pane);
      // the renderer lays out 1.33 pixels to the point
      double needed = root.getMinimumSpan(View.X_AXIS) / 1.33;
      if (needed <= pageFormat.getWidth()) return pageFormat;
      double extra = needed - pageFormat.getWidth();
      // The stored format is cloned, so the widening never changes pageFormat itself. getPaper
      // gives a copy, which only takes effect through setPaper.
      PageFormat fitted = (PageFormat) pageFormat.clone();
      Paper paper = fitted.getPaper();
      // In portrait the page width is the paper's width. In landscape it is the paper's height, so
      // the extra goes there, and the imageable area grows with it.
      if (fitted.getOrientation() == PageFormat.PORTRAIT) {
        paper.setSize(paper.getWidth() + extra, paper.getHeight());
        paper.setImageableArea(paper.getImageableX(), paper.getImageableY(), paper.getImageableWidth() + extra,
            paper.getImageableHeight());
      } else {
        paper.setSize(paper.getWidth(), paper.getHeight() + extra);
        paper.setImageableArea(paper.getImageableX(), paper.getImageableY(), paper.getImageableWidth(),
            paper.getImageableHeight() + extra);
      }
      fitted.setPaper(paper);
      return fitted;
    } finally {
      measuringPage = false;
    }
  }

  public void setResizePageToFitContent(boolean resize) {
    this.resizePageToFitContent = resize;
  }

  // ------------------------------------------------------------------ parts and lookups

  /** The WYSIWYG pane of an editor. */
  public static DocumentContainer getPane(HtmlEditor editor) {
    return editor.pane;
  }

  public DocumentContainer getEditorPane() {
    return pane;
  }

  public JComponent getEditorComponent() {
    return pane;
  }

  /** The text component showing: the source editor in source mode, else the pane. */
  public JTextComponent getTextComponent() {
    return sourceMode ? (JTextComponent) sourceEditor : pane;
  }

  public JToolBar getToolBar() {
    return toolBar;
  }

  public JMenuBar getMenuBar() {
    return menuBar;
  }

  public CachingStyleSheet getSheet() {
    return sheet;
  }

  /** The component that shows while the source editor is in use. */
  static Component getSourceMode(HtmlEditor editor) {
    return editor.sourceEditorScrollPane;
  }

  /** The component showing in the tabs. */
  Component getCurrentMode() {
    return tabs.getSelectedComponent();
  }

  /**
   * The editor an action works on: the editor whose pane or source editor is the action's
   * target; null for any other text component.
   */
  HtmlEditor getActiveHTMLEditor(ActionEvent event, EditorAction action) {
    // A DocumentContainer names its owner directly. Otherwise the owning editor is searched among
    // the target's ancestors, which is how the source editor is found.
    JTextComponent target = action.getTargetComponent(event);
    if (target instanceof DocumentContainer) {
      HtmlEditor owner = ((DocumentContainer) target).getOwner();
      if (owner != null && owner.pane == target) return owner;
    }
    HtmlEditor owner = (HtmlEditor) SwingUtilities.getAncestorOfClass(HtmlEditor.class, target);
    if (owner != null && (owner.pane == target || owner.sourceEditor == target)) return owner;
    return null;
  }

  public static boolean useTextConversion() {
    return textConversion;
  }

  public static boolean useFontConversion() {
    return fontConversion;
  }

  public static boolean usesStyledAttributes() {
    return styledAttributes;
  }

  public boolean showsParagraphMarks() {
    return paragraphMarks;
  }

  void setParagraphMarks(boolean show) {
    paragraphMarks = show;
    refresh();
  }

  /** The text for a key from the editor's properties, else the key. */
  public String localize(String key) {
    if (key == null) return "";
    // A missing key returns the key itself, so labels still show when no properties were loaded.
    return properties == null ? key : properties.getProperty(key, key);
  }

  // ------------------------------------------------------------------ UI parts and modes

  public void setToolBarVisible(boolean visible) {
    toolBarVisible = visible;
    layoutNorth();
  }

  public void setMenuBarVisible(boolean visible) {
    menuBarVisible = visible;
    layoutNorth();
  }

  public void setSourceEditorVisible(boolean visible) {
    sourceEditorVisible = visible;
    layoutCenter();
  }

  public void setPreviewVisible(boolean visible) {
    previewVisible = visible;
    layoutCenter();
  }

  void tabChanged() {
    if (layingOut) return;
    Component selected = tabs.getSelectedComponent();
    boolean wasSource = sourceMode;
    // The modes follow the selected tab: the source editor's scroll pane means source mode, the
    // preview's means preview mode, and anything else means the WYSIWYG pane.
    sourceMode = selected == sourceEditorScrollPane;
    previewMode = selected == previewScrollPane;
    // Leaving the source tab reads its text into the document before entering it regenerates that
    // text. The preview is laid out again because it shares the document.
    if (wasSource && !sourceMode) applySource();
    if (sourceMode && !wasSource) showSource();
    if (previewMode) refresh();
    // Undo and redo are re-enabled because undo() chooses a different manager for the source tab.
    undoAction.updateEnabled();
    redoAction.updateEnabled();
  }

  /** Puts the document's HTML into the source editor. */
  void showSource() {
    // The HTML is kept in sourceShown, so applySource can tell whether the user changed it.
    sourceShown = writeHtml(0, getDocument().getLength());
    boolean ignore = ignoreUndoableEdits;
    // The flag is raised during setText and then restored to its previous value, not simply
    // cleared, so conversion mode stays in force.
    ignoreUndoableEdits = true;
    try {
      sourceEditor.setText(sourceShown);
      sourceEditor.setCaretPosition(0);
    } finally {
      ignoreUndoableEdits = ignore;
    }
    // The fill is not an edit of the user's, so the source history starts empty after it.
    sourceUndo.discardAllEdits();
  }

  /** Reads the source editor's HTML into the document when it was changed. */
  void applySource() {
    String source = sourceEditor.getText();
    // Unchanged text is not reparsed; reparsing would rebuild the document and lose its undo
    // history.
    if (sourceShown != null && source.equals(sourceShown)) return;
    boolean wasSource = sourceMode;
    // sourceMode is off during setContent, because installDocument would otherwise call showSource
    // and overwrite the user's text with regenerated HTML. sourceShown then takes the source, so
    // an unchanged second call is skipped.
    sourceMode = false;
    setContent(source);
    sourceMode = wasSource;
    sourceShown = source;
  }

  public void setActive(boolean active) {
    this.active = active;
    // Acts on whichever component shows: the source editor in source mode, else the pane.
    getTextComponent().getCaret().setVisible(active);
    if (active) getTextComponent().requestFocusInWindow();
  }

  public void setReadOnly(boolean readOnly) {
    setEditable(!readOnly);
  }

  public void setEditable(boolean editable) {
    readOnly = !editable;
    pane.setEditable(editable);
    sourceEditor.setEditable(editable);
  }

  public void setEnabled(boolean enable) {
    super.setEnabled(enable);
    pane.setEnabled(enable);
    sourceEditor.setEnabled(enable);
    previewPane.setEnabled(enable);
    tabs.setEnabled(enable);
    toolBar.setEnabled(enable);
    // JToolBar.setEnabled does not reach its children, so each button and combo is set one by one.
    for (int i = 0; i < toolBar.getComponentCount(); i++) toolBar.getComponent(i).setEnabled(enable);
    menuBar.setEnabled(enable);
  }

  /** Word wrap: the pane and the source editor wrap lines to their width. */
  public void setWordWrap(boolean wrap) {
    wordWrap = wrap;
    pane.setWordWrap(wrap);
    sourceEditor.setLineWrap(wrap);
    refresh();
  }

  /** With scrolling off the scroll bars are hidden. */
  public void setScrollable(boolean scrollable) {
    this.scrollable = scrollable;
    JScrollPane[] panes = { editorScrollPane, sourceEditorScrollPane, previewScrollPane };
    for (int i = 0; i < panes.length; i++) {
      // Without scrolling both bars are hidden, and content beyond the view cannot be reached by
      // scroll bars.
      panes[i].setVerticalScrollBarPolicy(scrollable ? ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED
          : ScrollPaneConstants.VERTICAL_SCROLLBAR_NEVER);
      panes[i].setHorizontalScrollBarPolicy(scrollable ? ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED
          : ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
    }
  }

  public void setCaretVisible(boolean visible) {
    getTextComponent().getCaret().setVisible(visible);
  }

  public void setTooltip(String tooltip) {
    pane.setToolTipText(tooltip);
    sourceEditor.setToolTipText(tooltip);
  }

  public void setStatusText(String text) {
    statusLabel.setText(text);
  }

  /** A title around the editing area. */
  public void setTitleText(String title) {
    centerPanel.setBorder(title == null || title.length() == 0 ? null : new TitledBorder(title));
  }

  /** A header line above the editing area. */
  public void setHeader(String header) {
    headerLabel.setText(header);
    layoutNorth();
  }

  public void setSpellCheck(boolean check) {
    spellCheck = check;
  }

  void setPasteMode(int pasteMode) {
    mode = pasteMode;
    // The combo is only touched when its index differs, which stops its action listener from
    // calling back endlessly.
    if (pasteModeCombo != null && pasteModeCombo.getSelectedIndex() != pasteMode) pasteModeCombo.setSelectedIndex(pasteMode);
  }

  /** Updates the tool bar's lists from the character and paragraph at the caret. */
  void updateEditorState() {
    if (fontCombo == null || sourceMode) return;
    updatingControls = true;
    try {
      // With no selection the character before the caret is read, the one whose attributes typing
      // continues: caret 5 reads offset 4, and caret 0 reads 0. With a selection from 3 to 8,
      // offset 3 is read.
      int pos = Math.max(0, pane.getSelectionStart() - (pane.getSelectionStart() == pane.getSelectionEnd() ? 1 : 0));
      AttributeSet attrs = getDocument().getCharacterElement(pos).getAttributes();
      String family = StyleConstants.getFontFamily(attrs);
      fontCombo.setSelectedItem(family);
      // getFontSize gives an int, so 12 becomes "12" and matches the list. A size not listed, such
      // as 13, leaves the selection as it was, since the combo is not editable.
      sizeCombo.setSelectedItem(String.valueOf(StyleConstants.getFontSize(attrs)));
      // The style list follows the CLASS attribute of the paragraph at that offset, which is null
      // when it has none.
      Object cls = getDocument().getParagraphElement(pos).getAttributes().getAttribute(HTML.Attribute.CLASS);
      styleCombo.setSelectedItem(cls);
    } catch (Throwable t) {
    } finally {
      updatingControls = false;
    }
    pane.repaint();
  }

  // ------------------------------------------------------------------ events

  public void hyperlinkUpdate(HyperlinkEvent e) {
    if (e.getEventType() == HyperlinkEvent.EventType.ENTERED) {
      // A link whose address could not be made into a URL has none, so its description text is
      // shown instead.
      setStatusText(e.getURL() == null ? e.getDescription() : e.getURL().toString());
    } else if (e.getEventType() == HyperlinkEvent.EventType.EXITED) {
      setStatusText("");
    } else if (e.getEventType() == HyperlinkEvent.EventType.ACTIVATED && e.getSource() == pane) {
      // Frame links are handled by the document. Other activations from the pane load the target
      // and show any load error in the status line.
      if (e instanceof HTMLFrameHyperlinkEvent) {
        getDocument().processHTMLFrameHyperlinkEvent((HTMLFrameHyperlinkEvent) e);
      } else if (e.getURL() != null) {
        try {
          loadURL(e.getURL());
        } catch (IOException ex) {
          setStatusText(ex.getMessage());
        }
      }
    }
  }

  /** Hands a key event of a form control on to the pane's key listeners. */
  void handleKeyEvent(KeyEvent e) {
    // The event object is handed on unchanged; only pressed, released and typed events are
    // dispatched.
    KeyListener[] listeners = pane.getKeyListeners();
    for (int i = 0; i < listeners.length; i++) {
      if (e.getID() == KeyEvent.KEY_PRESSED) listeners[i].keyPressed(e);
      else if (e.getID() == KeyEvent.KEY_RELEASED) listeners[i].keyReleased(e);
      else if (e.getID() == KeyEvent.KEY_TYPED) listeners[i].keyTyped(e);
    }
  }

  /** Hands a mouse event of a form control on to the pane's mouse listeners. */
  void handleMouseEvent(MouseEvent e) {
    // The event is converted to the pane's coordinates first, so listeners placing the caret get a
    // point in the pane; moves and drags are not passed on.
    MouseEvent event = SwingUtilities.convertMouseEvent(e.getComponent(), e, pane);
    MouseListener[] listeners = pane.getMouseListeners();
    for (int i = 0; i < listeners.length; i++) {
      switch (e.getID()) {
        case MouseEvent.MOUSE_CLICKED: listeners[i].mouseClicked(event); break;
        case MouseEvent.MOUSE_PRESSED: listeners[i].mousePressed(event); break;
        case MouseEvent.MOUSE_RELEASED: listeners[i].mouseReleased(event); break;
        case MouseEvent.MOUSE_ENTERED: listeners[i].mouseEntered(event); break;
        case MouseEvent.MOUSE_EXITED: listeners[i].mouseExited(event); break;
        default:
      }
    }
  }

  /** Form lists, combo boxes and check boxes report their selection to the document. */
  void registerOptionListener(Component child) {
    // Only the added container's first child is looked at. A list is reached through its scroll
    // pane's viewport; combos and check boxes report through action events.
    if (!(child instanceof Container) || ((Container) child).getComponentCount() == 0) return;
    Component c = ((Container) child).getComponent(0);
    if (c instanceof JScrollPane && ((JScrollPane) c).getViewport().getView() instanceof JList) {
      ((JList) ((JScrollPane) c).getViewport().getView()).addListSelectionListener(optionListener);
    } else if (c instanceof JComboBox) {
      ((JComboBox) c).addActionListener(optionListener);
    } else if (c instanceof JCheckBox) {
      ((JCheckBox) c).addActionListener(optionListener);
    }
  }

  /**
   * With spell checking on, the popup offers the document's words that differ from the word
   * at the mouse by one or two letters; choosing one replaces the word.
   */
  void showSpellPopup(MouseEvent e) {
    if (!spellCheck || !e.isPopupTrigger()) return;
    int pos = pane.viewToModel2D(e.getPoint());
    // viewToModel2D returns -1 for a point that maps to no position.
    if (pos < 0) return;
    pane.setCaretPosition(pos);
    try {
      int start = Utilities.getWordStart(pane, pos);
      int end = Utilities.getWordEnd(pane, pos);
      String word = getDocument().getText(start, end - start).trim();
      if (word.length() == 0) return;
      spellPopup = new JPopupMenu();
      TreeSet words = new TreeSet();
      // The document's words are split on every run of characters that are neither letters nor
      // digits; the TreeSet removes duplicates and sorts, and at most ten are offered. For "teh",
      // "the" is at distance 2 (two substitutions) and "ten" at 1, so both are offered.
      String[] all = getPlainText().split("[^\\p{L}\\p{N}]+");
      for (int i = 0; i < all.length; i++) {
        if (!all[i].equals(word) && editDistance(all[i].toLowerCase(), word.toLowerCase()) <= 2) words.add(all[i]);
      }
      for (java.util.Iterator it = words.iterator(); it.hasNext() && spellPopup.getComponentCount() < 10;) {
        String candidate = (String) it.next();
        JMenuItem item = new JMenuItem(candidate);
        item.setActionCommand(candidate);
        item.addActionListener(wordReplaceListener);
        spellPopup.add(item);
      }
      if (spellPopup.getComponentCount() > 0) spellPopup.show(pane, e.getX(), e.getY());
    } catch (BadLocationException ex) {
    }
  }

  static int editDistance(String a, String b) {
    // Levenshtein distance kept in two rows: previous holds row i-1 and current row i, each cell
    // the cheapest of insert, delete or substitute. After the last swap previous holds the final
    // row, so "cat" and "cut" give 1, and "abc" and "" give 3.
    int[] previous = new int[b.length() + 1];
    int[] current = new int[b.length() + 1];
    for (int j = 0; j <= b.length(); j++) previous[j] = j;
    for (int i = 1; i <= a.length(); i++) {
      current[0] = i;
      for (int j = 1; j <= b.length(); j++) {
        int cost = a.charAt(i - 1) == b.charAt(j - 1) ? 0 : 1;
        current[j] = Math.min(Math.min(current[j - 1] + 1, previous[j] + 1), previous[j - 1] + cost);
      }
      int[] t = previous;
      previous = current;
      current = t;
    }
    return previous[b.length()];
  }

  // ------------------------------------------------------------------ undo

  /** Undoes the last edit of the text showing. */
  public void undo() {
    // The manager follows the tab showing: the source editor's own history there, the document's
    // elsewhere.
    EditUndoManager manager = getCurrentMode() == getSourceMode(this) ? sourceUndo : undo;
    if (!manager.canUndo()) return;
    if (manager == sourceUndo) {
      manager.undo();
    } else {
      // The document's undo runs through UndoTask, with editing raised first.
      editing = true;
      new UndoTask(this).run();
    }
    undoAction.updateEnabled();
    redoAction.updateEnabled();
    updateEditorState();
  }

  // ------------------------------------------------------------------ formatting

  /**
   * A change of a paragraph's attributes: the copy is changed; StyleConstants keys put into
   * it are turned into CSS by the document's style sheet.
   */
  interface ParagraphChange {
    void change(Element paragraph, MutableAttributeSet copy);
  }

  /** Where the body's content starts: formatting leaves the head alone. */
  int bodyStart() {
    Element body = getDocument().getCurrentElement();
    return body.getAttributes().getAttribute(StyleConstants.NameAttribute) == HTML.Tag.BODY ? body.getStartOffset() : 0;
  }

  /** Applies a change to each paragraph of the selection, as one undoable edit. */
  void changeParagraphs(ParagraphChange change) {
    if (sourceMode) return;
    RenderFlags doc = getDocument();
    // The start is kept at no less than the body's start, and end never falls before start.
    int start = Math.max(pane.getSelectionStart(), bodyStart());
    int end = Math.max(start, pane.getSelectionEnd());
    List paragraphs = new ArrayList();
    int pos = start;
    // Paragraphs are gathered from start on: a selection from 5 to 20 over paragraphs [0, 10) and
    // [10, 25) gathers both, while an empty selection gathers only the caret's paragraph. The
    // length check stops at the last paragraph, whose end lies past the document's length.
    while (true) {
      Element paragraph = doc.getParagraphElement(pos);
      paragraphs.add(paragraph);
      pos = paragraph.getEndOffset();
      if (pos >= end || pos > doc.getLength()) break;
    }
    undoListener.startCompound();
    try {
      for (int i = 0; i < paragraphs.size(); i++) {
        Element paragraph = (Element) paragraphs.get(i);
        // The copy starts from all the paragraph's attributes, because setParagraphAttributes with
        // replace true drops anything not in the set. Length 0 still reaches the paragraph at that
        // offset.
        SimpleAttributeSet copy = new SimpleAttributeSet(paragraph.getAttributes());
        change.change(paragraph, copy);
        doc.setParagraphAttributes(paragraph.getStartOffset(), 0, copy, true);
      }
    } finally {
      undoListener.endCompound();
    }
  }

  void alignParagraphs(final int align) {
    changeParagraphs(new ParagraphChange() {
      public void change(Element paragraph, MutableAttributeSet copy) {
        // Alignment given as an HTML ALIGN or CSS text-align is removed first, so it cannot
        // override the new value.
        copy.removeAttribute(HTML.Attribute.ALIGN);
        copy.removeAttribute(CSS.Attribute.TEXT_ALIGN);
        StyleConstants.setAlignment(copy, align);
      }
    });
  }

  public void alignLeftParagraph() {
    alignParagraphs(StyleConstants.ALIGN_LEFT);
  }

  public void alignCenterParagraph() {
    alignParagraphs(StyleConstants.ALIGN_CENTER);
  }

  public void alignRightParagraph() {
    alignParagraphs(StyleConstants.ALIGN_RIGHT);
  }

  public void alignJustifyParagraph() {
    alignParagraphs(StyleConstants.ALIGN_JUSTIFIED);
  }

  void indentParagraphs(final float step) {
    changeParagraphs(new ParagraphChange() {
      public void change(Element paragraph, MutableAttributeSet copy) {
        // The indent never goes below 0: 45 with step -30 gives 15, and 15 gives max(0, -15) = 0,
        // which removes the margin instead of storing a zero.
        float indent = Math.max(0, StyleConstants.getLeftIndent(paragraph.getAttributes()) + step);
        copy.removeAttribute(CSS.Attribute.MARGIN_LEFT);
        copy.removeAttribute(StyleConstants.LeftIndent);
        if (indent > 0) StyleConstants.setLeftIndent(copy, indent);
      }
    });
  }

  public void increaseIndent() {
    indentParagraphs(INDENT_STEP);
  }

  public void decreaseIndent() {
    indentParagraphs(-INDENT_STEP);
  }

  /** Inserts a line break (BR) at the caret. */
  public void insertBreak() {
    if (sourceMode) {
      sourceEditor.replaceSelection("\n");
      return;
    }
    RenderFlags doc = getDocument();
    undoListener.startCompound();
    try {
      int start = pane.getSelectionStart();
      int end = pane.getSelectionEnd();
      // The selection is removed first, so the BR replaces it.
      if (end > start) doc.remove(start, end - start);
      // a BR is a leaf of one space named BR, as the reader makes it
      SimpleAttributeSet br = new SimpleAttributeSet();
      br.addAttribute(StyleConstants.NameAttribute, HTML.Tag.BR);
      doc.insertString(start, " ", br);
      // The caret goes after the new BR, clamped to the document's length.
      pane.setCaretPosition(Math.min(start + 1, doc.getLength()));
    } catch (BadLocationException e) {
      // An invalid offset gives the look and feel's error feedback instead of an exception.
      UIManager.getLookAndFeel().provideErrorFeedback(pane);
    } finally {
      undoListener.endCompound();
    }
  }

  /** Splits the paragraph at the caret. */
  public void insertParagraph() {
    insertText("\n");
  }

  /** Inserts a non-breaking space at the caret. */
  public void insertWhiteSpace() {
    insertText("\u00a0");
  }

  /** Switches superscript on or off for the selection (or for what is typed next). */
  public void setSuperscript() {
    if (sourceMode) return;
    // The same offset rule as updateEditorState: the current state is read from the character
    // before the caret, or from the selection's first character, and the opposite is set.
    int pos = Math.max(0, pane.getSelectionStart() - (pane.getSelectionStart() == pane.getSelectionEnd() ? 1 : 0));
    boolean superscript = StyleConstants.isSuperscript(getDocument().getCharacterElement(pos).getAttributes());
    MutableAttributeSet attributes = new SimpleAttributeSet();
    StyleConstants.setSuperscript(attributes, !superscript);
    setCharacterAttributes(attributes);
  }

  /** Deletes the selection, else the character after the caret. */
  public void deleteOccured() {
    JTextComponent target = getTextComponent();
    if (!target.isEditable()) {
      UIManager.getLookAndFeel().provideErrorFeedback(target);
      return;
    }
    Document doc = target.getDocument();
    // min and max order the offsets for a selection made backwards. Without a selection the
    // character after the caret goes; at the end there is nothing to delete, so only feedback is
    // given.
    int start = Math.min(target.getSelectionStart(), target.getSelectionEnd());
    int end = Math.max(target.getSelectionStart(), target.getSelectionEnd());
    try {
      if (start != end) {
        doc.remove(start, end - start);
      } else if (start < doc.getLength()) {
        doc.remove(start, 1);
      } else {
        UIManager.getLookAndFeel().provideErrorFeedback(target);
      }
    } catch (BadLocationException e) {
      UIManager.getLookAndFeel().provideErrorFeedback(target);
    }
  }

  /**
   * The editor command: in the source editor it reads the HTML source into the document,
   * otherwise it lays the document out again.
   */
  public void executeCommand() {
    if (sourceMode) {
      // The source is read into the document and written back out, so the source editor then shows
      // the HTML as the reader understood it.
      applySource();
      showSource();
    } else {
      refresh();
    }
  }

  /** Sets character attributes on the selection, or on the input attributes without one. */
  void setCharacterAttributes(AttributeSet attributes) {
    if (sourceMode) return;
    // The range starts at the body at the earliest. Replace false merges the new attributes into
    // the existing ones, and the input attributes get them too, so text typed at the caret takes
    // the same formatting.
    int start = Math.max(pane.getSelectionStart(), bodyStart());
    int end = pane.getSelectionEnd();
    if (end > start) getDocument().setCharacterAttributes(start, end - start, attributes, false);
    kit.getInputAttributes().addAttributes(attributes);
  }

  public void setBold(boolean bold) {
    MutableAttributeSet attributes = new SimpleAttributeSet();
    StyleConstants.setBold(attributes, bold);
    setCharacterAttributes(attributes);
  }

  public void setItalic(boolean italic) {
    MutableAttributeSet attributes = new SimpleAttributeSet();
    StyleConstants.setItalic(attributes, italic);
    setCharacterAttributes(attributes);
  }

  /** The font family of the selection. */
  public void setFontFamily(String family) {
    if (family == null) return;
    MutableAttributeSet attributes = new SimpleAttributeSet();
    StyleConstants.setFontFamily(attributes, family);
    setCharacterAttributes(attributes);
  }

  /** The base font of the whole document. */
  public void setFontName(String fontName) {
    // The rule is stored, e.g. "body { font-family: serif }", so newDocument adds it to later
    // documents too.
    baseFontRule = fontName == null ? null : "body { font-family: " + fontName + " }";
    if (baseFontRule != null) sheet.addRule(baseFontRule);
    refresh();
  }

  /** The font size of the selection in points (a number, "pt" may follow). */
  public void setFontSize(String size) {
    if (size == null) return;
    // Units other than "pt" fail to parse and are ignored: "14pt" gives 14, "10.6" rounds to 11,
    // and "large" changes nothing.
    String value = size.trim().toLowerCase();
    if (value.endsWith("pt")) value = value.substring(0, value.length() - 2).trim();
    float points;
    try {
      points = Float.parseFloat(value);
    } catch (NumberFormatException e) {
      return;
    }
    MutableAttributeSet attributes = new SimpleAttributeSet();
    StyleConstants.setFontSize(attributes, Math.round(points));
    setCharacterAttributes(attributes);
  }

  public void setForegroundColor(String color) {
    Color c = toColor(color);
    if (c == null) return;
    MutableAttributeSet attributes = new SimpleAttributeSet();
    StyleConstants.setForeground(attributes, c);
    setCharacterAttributes(attributes);
  }

  public void setBackgroundColor(String color) {
    Color c = toColor(color);
    if (c == null) return;
    MutableAttributeSet attributes = new SimpleAttributeSet();
    StyleConstants.setBackground(attributes, c);
    setCharacterAttributes(attributes);
  }

  Color toColor(String color) {
    if (color == null) return null;
    // The style sheet knows CSS color names and hex forms. Anything else is tried as a Java
    // integer literal such as 0x00FF00, and a value neither accepts gives null, which the setters
    // ignore.
    Color c = getDocument().getStyleSheet().stringToColor(color.trim());
    if (c != null) return c;
    try {
      return Color.decode(color.trim());
    } catch (NumberFormatException e) {
      return null;
    }
  }

  /** Sets the style class of the paragraphs of the selection ("" removes it). */
  public void setStyleClass(final String styleClass) {
    changeParagraphs(new ParagraphChange() {
      public void change(Element paragraph, MutableAttributeSet copy) {
        copy.removeAttribute(HTML.Attribute.CLASS);
        // An empty or null class only removes the CLASS attribute.
        if (styleClass != null && styleClass.length() > 0) copy.addAttribute(HTML.Attribute.CLASS, styleClass);
      }
    });
  }

  // ------------------------------------------------------------------ clipboard

  Clipboard getClipboard() {
    // When headless, the system clipboard is unavailable, and it may also be refused otherwise.
    // Then one local clipboard, made once under the class lock, is shared by all editors.
    if (!GraphicsEnvironment.isHeadless()) {
      try {
        return Toolkit.getDefaultToolkit().getSystemClipboard();
      } catch (Exception e) {
      }
    }
    synchronized (HtmlEditor.class) {
      if (localClipboard == null) localClipboard = new Clipboard("");
      return localClipboard;
    }
  }

  /** Copies the selection as text and HTML. */
  public void copyFormattedTextToClipboard() {
    if (sourceMode) {
      sourceEditor.copy();
      return;
    }
    int start = pane.getSelectionStart();
    int end = pane.getSelectionEnd();
    if (start == end) return;
    // The transferable carries both the plain text and the HTML of the range, and is its own
    // owner.
    StringTransferable data = new StringTransferable(getSubstring(start, end));
    data.setHTMLPlusText(getRawSubstring(start, end));
    getClipboard().setContents(data, data);
  }

  /** Copies the selection as text and HTML and removes it. */
  public void cutFormattedTextToClipboard() {
    if (sourceMode) {
      sourceEditor.cut();
      return;
    }
    int start = pane.getSelectionStart();
    int end = pane.getSelectionEnd();
    // Nothing is copied or removed without a selection or when the pane is read-only. The copy
    // comes first, so the removed text is on the clipboard.
    if (start == end || !pane.isEditable()) return;
    copyFormattedTextToClipboard();
    try {
      getDocument().remove(start, end - start);
    } catch (BadLocationException e) {
      UIManager.getLookAndFeel().provideErrorFeedback(pane);
    }
  }

  /** The clipboard's HTML, or null if it holds none. */
  String clipboardHtml() {
    try {
      Transferable contents = getClipboard().getContents(this);
      if (contents == null) return null;
      // The editor's own transferables are read directly; otherwise the HTML flavors are tried in
      // the order fragment, whole document, selection. Any failure gives null, which makes the
      // paste methods fall back to text.
      if (contents instanceof StringTransferable) return ((StringTransferable) contents).html_;
      if (contents instanceof SelectionData) return ((SelectionData) contents).text;
      DataFlavor[] flavors = { DataFlavor.fragmentHtmlFlavor, DataFlavor.allHtmlFlavor, DataFlavor.selectionHtmlFlavor };
      for (int i = 0; i < flavors.length; i++) {
        if (contents.isDataFlavorSupported(flavors[i])) return (String) contents.getTransferData(flavors[i]);
      }
    } catch (Exception e) {
    }
    return null;
  }

  /** The clipboard's text, or null. */
  String clipboardText() {
    try {
      Transferable contents = getClipboard().getContents(this);
      if (contents == null) return null;
      if (contents instanceof StringTransferable) return ((StringTransferable) contents).text_;
      // SelectionData holds HTML, so its text is taken out with htmlToText.
      if (contents instanceof SelectionData) return htmlToText(((SelectionData) contents).text);
      if (contents.isDataFlavorSupported(DataFlavor.stringFlavor)) return (String) contents.getTransferData(DataFlavor.stringFlavor);
    } catch (Exception e) {
    }
    return null;
  }

  /** The text of an HTML fragment, paragraphs on lines of their own. */
  static String htmlToText(String html) {
    if (html == null) return null;
    try {
      // A separate plain kit reads the fragment, keeping the editor's kit and style sheets out of
      // it. Leading and trailing line breaks are trimmed, and on any failure the HTML is returned
      // unchanged.
      HTMLEditorKit plainKit = new HTMLEditorKit();
      Document doc = plainKit.createDefaultDocument();
      doc.putProperty("IgnoreCharsetDirective", Boolean.TRUE);
      plainKit.read(new StringReader(html), doc, 0);
      String text = doc.getText(0, doc.getLength());
      while (text.startsWith("\n")) text = text.substring(1);
      while (text.endsWith("\n")) text = text.substring(0, text.length() - 1);
      return text;
    } catch (Exception e) {
      return html;
    }
  }

  /** Inserts HTML at the caret, replacing the selection, as one undoable edit. */
  void insertHtml(String html) {
    if (sourceMode) {
      sourceEditor.replaceSelection(html);
      return;
    }
    if (!pane.isEditable()) return;
    RenderFlags doc = getDocument();
    undoListener.startCompound();
    try {
      int start = pane.getSelectionStart();
      int end = pane.getSelectionEnd();
      if (end > start) doc.remove(start, end - start);
      // prepareContent wraps a fragment into a whole document, and the kit reads it in at the
      // insertion point.
      kit.read(new StringReader(prepareContent(html)), doc, start);
    } catch (Exception e) {
      UIManager.getLookAndFeel().provideErrorFeedback(pane);
    } finally {
      undoListener.endCompound();
    }
  }

  /** Pastes the clipboard's HTML (its text if it holds no HTML). */
  public void pasteFormattedTextFromClipboard() {
    String html = clipboardHtml();
    if (html == null) {
      pastePlainTextFromClipboard(true);
      return;
    }
    insertHtml(html);
  }

  /** Pastes the clipboard's HTML without style sheets, style and class attributes, FONT and SPAN tags. */
  public void pasteFilteredFormattedTextFromClipboard() {
    String html = clipboardHtml();
    if (html == null) {
      pastePlainTextFromClipboard(true);
      return;
    }
    // (?is) makes the patterns case-insensitive and lets . span lines. Style blocks go whole, FONT
    // and SPAN tags go but their text stays, and style or class attributes go in any quoting, so
    // <span style="color:red">Hi</span> becomes Hi and <p class=a> becomes <p>.
    html = html.replaceAll("(?is)<style\\b.*?</style\\s*>", "")
        .replaceAll("(?is)</?(font|span)\\b[^>]*>", "")
        .replaceAll("(?is)\\s(style|class)\\s*=\\s*(\"[^\"]*\"|'[^']*'|[^\\s>]+)", "");
    insertHtml(html);
  }

  /** Pastes the clipboard's paragraphs as plain paragraphs without character style. */
  public void pasteFormattedParagraphsWithoutStyleFromClipboard() {
    String html = clipboardHtml();
    // HTML on the clipboard is turned to text first; without HTML the clipboard's text is used.
    String text = html != null ? htmlToText(html) : clipboardText();
    if (text == null) return;
    if (sourceMode) {
      sourceEditor.replaceSelection(text);
      return;
    }
    if (!pane.isEditable()) return;
    RenderFlags doc = getDocument();
    undoListener.startCompound();
    try {
      int start = pane.getSelectionStart();
      int end = pane.getSelectionEnd();
      if (end > start) doc.remove(start, end - start);
      // Null attributes insert the text without character style, and Windows line ends become \n
      // so each line is one paragraph.
      doc.insertString(start, text.replace("\r\n", "\n"), null);
    } catch (BadLocationException e) {
      UIManager.getLookAndFeel().provideErrorFeedback(pane);
    } finally {
      undoListener.endCompound();
    }
  }

  /**
   * Pastes the clipboard's text.
   *
   * @param keepLineBreaks  line breaks start new paragraphs; else they become spaces
   */
  public void pastePlainTextFromClipboard(boolean keepLineBreaks) {
    String text = clipboardText();
    if (text == null) return;
    text = text.replace("\r\n", "\n");
    // Without keepLineBreaks, "a\r\nb" becomes "a\nb" and then "a b".
    if (!keepLineBreaks) text = text.replace('\n', ' ');
    insertText(text);
  }

  // ------------------------------------------------------------------ tool bar lists

  abstract static class ListFiller implements PopupMenuListener {
    /**
     * Called each time the popup is about to show, so the list reflects the fonts and style
     * classes of that moment.
     */
    abstract void fill();

    public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
      fill();
    }

    public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
    }

    public void popupMenuCanceled(PopupMenuEvent e) {
    }
  }

  void fillModel(JComboBox combo, Object[] items) {
    updatingControls = true;
    try {
      // The selection is kept across the model swap, and updatingControls keeps the action events
      // this fires from formatting text.
      Object selected = combo.getSelectedItem();
      combo.setModel(new DefaultComboBoxModel(items));
      combo.setSelectedItem(selected);
    } finally {
      updatingControls = false;
    }
  }

  static synchronized String[] fontFamilies() {
    // Read once and shared; synchronized so two threads don't both ask the graphics environment.
    if (fontFamilies == null) fontFamilies = GraphicsEnvironment.getLocalGraphicsEnvironment().getAvailableFontFamilyNames();
    return fontFamilies;
  }

  /** The class names the document's style sheets define, sorted by their descriptions. */
  Object[] styleClasses() {
    List names = new ArrayList();
    collectClasses(getDocument().getStyleSheet(), names);
    // Sorted by StyleDescriptionComparator, which is given the editor.
    Collections.sort(names, new StyleDescriptionComparator(this));
    return names.toArray();
  }

  static void collectClasses(StyleSheet styles, List names) {
    for (Enumeration e = styles.getStyleNames(); e.hasMoreElements();) {
      Object name = e.nextElement();
      // Only selectors that are a lone class qualify: ".note" gives "note", while "p.note" and ".a
      // .b" are left out. Linked sheets are searched recursively, and contains drops repeats.
      if (name instanceof String && ((String) name).startsWith(".") && ((String) name).indexOf(' ') == -1) {
        String cls = ((String) name).substring(1);
        if (!names.contains(cls)) names.add(cls);
      }
    }
    StyleSheet[] linked = styles.getStyleSheets();
    if (linked != null) {
      for (int i = 0; i < linked.length; i++) collectClasses(linked[i], names);
    }
  }
}
