/*
 * Renders a project page: the inherited detail output for the project itself, then a Cartridges
 * table of cartridge file names, then a Change Log table of the project's recorded changes.
 * Cartridge children are excluded from the inherited child generation, so they appear only in the
 * dedicated table. Each extra table is emitted only when its collection is non-empty. Both follow
 * the same sequence: start the table, set the header, add columns, render. Initializing the class
 * also runs CartridgeHTML.init through the static block.
 */
package com.ixnodor.transform.design.serial.html;

import com.ixnodor.transform.design.Cartridge;
import com.ixnodor.transform.design.FakeDesignElement;
import com.ixnodor.transform.design.IDesignElement;
import com.ixnodor.transform.design.VolanteProject;
import com.ixnodor.transform.design.VolanteProjectDirectory;
import com.ixnodor.transform.design.config.ReportConfiguration;
import com.ixnodor.transform.design.config.ReportTableConfiguration;
import com.ixnodor.transform.design.serial.SerialException;
import com.ixnodor.transform.design.serial.SerializationContext;
import com.ixnodor.transform.util.IOUtil;
import com.volante.util.html.HTMLTable;
import com.volante.util.html.LinkGenerator;
import com.volante.util.html.PageContext;
import com.volante.util.html.TableColumnCreator;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

public class VolanteProjectHTML extends DesignElementDetailHTML
{

  /**
   * Runs once when this class is initialized, before any instance is used.
   */
  static
  {
    initImages();
  }

  protected LinkGenerator createLinkGenerator()
  {
    return new StandAloneLinkGenerator();
  }

  /**
   * Any Cartridge child is skipped whatever its parent; all other children go through the
   * inherited generation.
   */
  protected boolean shouldGenerateChild(IDesignElement designElement, IDesignElement child, PageContext pageCxt, SerializationContext cxt)
  {

    if (designElement instanceof VolanteProjectDirectory && child instanceof Cartridge)
    {
      return false;
    }
    if (child instanceof Cartridge)
    {
      //We generate cartridge summary and change log differently
      return false;
    }
    return true;
  }

  @Override
  public void writeHTMLFragment(IDesignElement designElement, PageContext pageContext, SerializationContext cxt) throws SerialException, IOException
  {
    // The inherited fragment comes first, then the cartridge table, then the change log, so the
    // extra tables follow the standard page body.
    super.writeHTMLFragment(designElement, pageContext, cxt);
    VolanteProject volanteProject = (VolanteProject) designElement;
    writeCartridges(volanteProject, pageContext);
    writeChangeLog(volanteProject, pageContext);
  }

  public String getReportName()
  {
    return "Project";
  }

  protected void getDetailColumns(List columns)
  {
    columns.add(TableColumnCreator.createColumn("<display:column property='name'/>"));
    columns.add(TableColumnCreator.createColumn("<display:column property='version' title='Version'/>"));
    columns.add(TableColumnCreator.createColumn("<display:column property='description' title='Description' nulls='true'/>"));
  }

  protected String getNodeName()
  {
    return "Project";
  }

  /**
   * Has no body; calling any static method initializes the class first, which runs the static
   * block if it has not yet run.
   */
  public static void init()
  {
  }

  private static void initImages()
  {
    CartridgeHTML.init();
  }

  /**
   * The details table configuration is added before the summary one.
   */
  public ReportConfiguration computeReportConfiguration()
  {
    ReportConfiguration config = new ReportConfiguration(getReportName());
    config.addItem(prepareDetailTableConfiguration());
    config.addItem(prepareSummaryTableConfiguration());
    return config;
  }

  public ReportTableConfiguration prepareDetailTableConfiguration()
  {
    return toTableConfiguration("Details Table", prepareDetailColumns());
  }

  public ReportTableConfiguration prepareSummaryTableConfiguration()
  {
    return toTableConfiguration("Summary Table", prepareSummaryColumns());
  }

  private void writeCartridges(VolanteProject project, PageContext pageContext) throws IOException
  {
    // Entries are cast to String, and each file name is wrapped in a FakeDesignElement so the
    // summary table path used for design elements can list them.
    Collection allCartridgeFiles = project.getAllCartridgeFiles();
    if (allCartridgeFiles.size() > 0)
    {
      List columns = prepareSummaryColumns();
      List elements = new ArrayList();
      for (Iterator iterator = allCartridgeFiles.iterator(); iterator.hasNext();)
      {
        String fileName = (String) iterator.next();
        FakeDesignElement fakeDesignElement = new FakeDesignElement(IOUtil.getFileName(fileName));
        elements.add(fakeDesignElement);
      }

      HTMLTable table = createSummaryTable(project, pageContext, elements);
      table.doStartTag();
      // The header property is set after doStartTag, the same order the change log table uses.
      table.setProperty("basic.table.header", "Cartridges");
      addSummaryColumns(table, columns);
      renderTable(table);
    }
  }

  private void writeChangeLog(VolanteProject car, PageContext pageContext) throws IOException
  {
    // getChangeList() and its change list are used without a null check, so the project must
    // supply both.
    List changeList = car.getChangeList().getChanges();
    if (changeList.size() > 0)
    {
      List changeLogColumns = prepareChangeLogSummaryColumns();
      HTMLTable changeLogTable = createSummaryTable(car, pageContext, changeList);
      changeLogTable.doStartTag();
      changeLogTable.setProperty("basic.table.header", "Change Log");
      addSummaryColumns(changeLogTable, changeLogColumns);
      renderTable(changeLogTable);
    }
  }

  /**
   * A single name column decorated with ItemObjectLinkDecorator. It is shared by writeCartridges
   * and prepareSummaryTableConfiguration, so the report configuration matches the rendered
   * cartridge table.
   */
  private List prepareSummaryColumns()
  {
    List summaryColumns = new ArrayList();
    summaryColumns.add(TableColumnCreator.createColumn("<display:column property='name' decorator='com.volante.util.html.ItemObjectLinkDecorator'/>"));
    return summaryColumns;
  }

  /**
   * The Node column takes its value from ChangeLogNodeProvider instead of reading a property
   * directly, and is marked ignoreIfNoExist.
   */
  private List prepareChangeLogSummaryColumns()
  {
    List summaryColumns = new ArrayList();
    summaryColumns.add(TableColumnCreator.createColumn("<display:column property='date'/>"));
    summaryColumns.add(TableColumnCreator.createColumn("<display:column property='taskCreator' title='Author'/>"));
    summaryColumns.add(TableColumnCreator.createColumn("<display:column property='status'/>"));
    summaryColumns.add(TableColumnCreator.createColumn("<display:column property='message' title='Description'/>"));
    summaryColumns
        .add(TableColumnCreator
            .createColumn("<display:column property='designElement' title='Node' ignoreIfNoExist='true' valueProvider='com.ixnodor.transform.design.serial.html.renderer.ChangeLogNodeProvider'/>"));
    return summaryColumns;
  }
}
