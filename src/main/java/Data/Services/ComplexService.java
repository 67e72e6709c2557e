package Data.Services;

import Data.Dao.ComplexDAO;
import Data.Entities.Complex;
import Data.Models.ComplexModel;

import java.util.List;

/**
 * Use this object for access to ComplexDAO methods and data.
 * Use this in the models and controllers of GUI.
 */
public class ComplexService {
  final ComplexDAO complexDAO;

  /**
   * ComplexService Constructor. Throws an exception when dataBasePath is empty.
   *
   * @param dataBasePath target DataBase path
   * @throws Exception when the dataBasePath is empty or null.
   */
  public ComplexService(String dataBasePath) throws Exception {
    // Empty or null paths are rejected before any DAO is created.
    if (dataBasePath == null || dataBasePath.isEmpty()) {
      throw new Exception("Data base path cannot be empty or null");
    }
    this.complexDAO = new ComplexDAO(dataBasePath);
  }

  /**
   * Select all complex records with the given parent id.
   *
   * @param parentId parent id.
   * @return all Complex records.
   */
  public List<Complex> getComplexesByParentId(int parentId) {
    // All data access is delegated to ComplexDAO; this class adds only the path check.
    return this.complexDAO.getAllByParentId(parentId);
  }

  /**
   * Select all complex records from DB.
   *
   * @return all Complex records.
   */
  public List<Complex> getAll() {
    return this.complexDAO.getAll();
  }

  /**
   * Save list of complexes to DB.
   *
   * @param complexList list of Complex objects.
   */
  public void save(List<Complex> complexList) {
    this.complexDAO.save(complexList);
  }

  /**
   * Save single complex to DB.
   *
   * @param complex the thing saved.
   */
  public long save(Complex complex) {
    // Returns the value from the DAO save, which the class comments treat as the id of the saved
    // record.
    return this.complexDAO.save(complex);
  }

  /**
   * Updates single complex record.
   *
   * @param complex the thing updated.
   */
  public void update(Complex complex) {
    this.complexDAO.update(complex);
  }

  /**
   * Updates the complex record built from the model.
   *
   * @param complexModel the thing updated.
   */
  public void update(ComplexModel complexModel) {
    // The model is converted with its children before the update.
    this.complexDAO.update(complexModel.getDataItem(true));
  }

  /**
   * Updates the name fields of the complex record.
   *
   * @param complex the thing updated.
   */
  public void updateName(Complex complex) {
    this.complexDAO.updateName(complex);
  }

  /**
   * Row count of the complex table.
   *
   * @return row count.
   */
  public long getCount() {
    return this.complexDAO.getRowCount();
  }

  /**
   * Save all received ComplexModel to DB.
   *
   * @param complexModelList list of relational entities.
   */
  public void saveComplexModel(List<ComplexModel> complexModelList) {
    this.complexDAO.saveComplexModel(complexModelList);
  }

  /**
   * Save received ComplexModel to DB.
   *
   * @param complexModel target to save.
   */
  public void saveComplexModel(ComplexModel complexModel) {
    this.complexDAO.saveComplexModel(complexModel);
  }

  /**
   * Delete all received items from database.
   *
   * @param complexModelList objects to annihilate.
   */
  public void deleteComplexModelList(List<ComplexModel> complexModelList) {
    this.complexDAO.deleteComplexModelList(complexModelList);
  }

  /**
   * Delete received item from database.
   *
   * @param complexModel object to annihilate.
   */
  public void deleteComplexModel(ComplexModel complexModel) {
    this.complexDAO.deleteComplexModel(complexModel);
  }

  /**
   * Delete received ComplexModels by id.
   *
   * @param complexModelList objects to annihilate.
   */
  public void deleteComplexModelListById(List<ComplexModel> complexModelList) {
    // Deletes by each model's id rather than by the whole model.
    this.complexDAO.deleteComplexModelListById(complexModelList);
  }

  /**
   * Delete the received ComplexModel by id.
   *
   * @param complexModel object to annihilate.
   */
  public void deleteComplexModelById(ComplexModel complexModel) {
    this.complexDAO.deleteComplexModelById(complexModel);
  }

  /**
   * Updates item_type of Complex entity in DB.
   *
   * @param complex object to update.
   */
  public void updateItemType(Complex complex) {
    this.complexDAO.updateItemType(complex);
  }

  /**
   * Updates item_type of dataList items in DB.
   *
   * @param complexList list to update.
   */
  public void updateItemType(List<ComplexModel> complexList) {
    this.complexDAO.updateItemType(complexList);
  }

  /**
   * Updates the polarity time value of the complexModel.
   *
   * @param complex holding the percentage value.
   */
  public void updatePolarityPercentTime(ComplexModel complex) {
    this.complexDAO.updatePolarityPercentTime(complex);
  }

  /**
   * Passes the model to the DAO to store its for-one-patient property.
   */
  public void updateForOnePatientProperty(ComplexModel complex) {
    this.complexDAO.updateForOnePatientProperty(complex);
  }
} /* end ComplexService */
